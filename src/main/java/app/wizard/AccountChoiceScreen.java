/*
 * Shows the first account step of the configuration wizard: a heading and three buttons for
 * registering, connecting an existing account or cancelling. Buttons report taps to onComponent,
 * which clears the wizard status and then either moves ConfigWizard to another step or finishes
 * it. Keys move a highlight through the same buttons and fire the highlighted one's listener.
 * Touch, drawing and layout are passed to the inner form panel.
 */
package app.wizard;

import android.graphics.Canvas;

import app.widget.BaseButton;
import app.widget.LabelButton;
import i18n.Translations;
import widget.TextLabel;
import app.panel.BasePanel;
import layout.FormLayout;
import watchface.listener.ComponentListener;
import app.ui.Widget;
import app.skin.Skin;
import app.core.Component;

import java.util.Vector;

final class AccountChoiceScreen extends Widget implements ComponentListener {
	BasePanel form = new BasePanel();
	/**
	 * Buttons in the order they were added; onKeyPress indexes this list, so its order sets the
	 * up/down sequence.
	 */
	Vector menuItems = new Vector();
	/**
	 * -1 means nothing is highlighted yet; the first up press jumps to the last button, and the
	 * first down press jumps to the first.
	 */
	int selectedIndex = -1;

	public AccountChoiceScreen() {
		form.setBackgroundColor(Skin.getColor("wizardBG"));
		
		form.setLayout(
			new FormLayout(
			"1x7",
				1, 8, new short[]{
						0,0,1,4,
						0,4,1,1,
						0,5,1,1,
						0,6,1,1},
				1, 6, new short[]{
						0,0,1,3,
						0,3,1,1,
						0,4,1,1,
						0,5,1,1},
				1, 6, new short[]{
						0,0,1,3,
						0,3,1,1,
						0,4,1,1,
						0,5,1,1}));
		
				
		TextLabel tl = new TextLabel(Translations.getLine(746));
		tl.setColor(0xFFFFFFFF);
		form.add(tl);
		
		BaseButton b;		
		b = new LabelButton("registerNew", Translations.getLine(880));
		b.setListener(this);
		form.add(b);
		menuItems.add(b);
		
		b = new LabelButton("connectExisting", Translations.getLine(879));
		b.setListener(this);
		form.add(b);
		menuItems.add(b);

		b = new LabelButton("cancel", Translations.getLine(956));
		b.setListener(this);
		form.add(b);
		menuItems.add(b);

	}
	
	@Override
	public void onComponent(Component c) {
		String cmd = c.getId();
		// Cleared before the choice is read, so every button, cancel included, resets the status.
		WizardStatus.set("", true);

		// Any id other than the two account choices, including "cancel", ends the account step.
		if ("registerNew".equals(cmd)) {
			ConfigWizard.getInstance().goToStep(200);
		} else if ("connectExisting".equals(cmd)) {
			ConfigWizard.getInstance().goToStep(300);
		} else {
			ConfigWizard.getInstance().finish();
		}
	}
	
	@Override
	public final boolean onKeyPress(char c, int k, boolean ctrl) {
		
		// up
		if (k == 19) {
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = menuItems.size() - 1;
			}
			for (int i = 0; i < menuItems.size(); i++) {
				((BaseButton)menuItems.elementAt(i)).setChecked(i == selectedIndex);
			}
		}
		// down
		if (k == 20) {
			selectedIndex++;
			if (selectedIndex >= menuItems.size()) {
				selectedIndex = 0;
			}
			for (int i = 0; i < menuItems.size(); i++) {
				((BaseButton)menuItems.elementAt(i)).setChecked(i == selectedIndex);
			}
		}
		// select
		if (k == 23) {
			if (selectedIndex != -1) {
				((BaseButton)menuItems.elementAt(selectedIndex)).notifyListener();
			}
		}		
		// Every key is reported as handled, including ones this screen ignores.
		return true;
	}
	
	@Override
	public final boolean onTouchDown(int x, int y) { return form.onTouchDown(x, y); }
	@Override
	public final boolean onTouchUp(int x, int y) { return form.onTouchUp(x, y); }
	@Override
	public final void onDraw(Canvas g) { form.onDraw(g); }
	@Override
	public final void layout(int x, int y, int width, int height) { form.layout(x, y, width, height); }

	
}
