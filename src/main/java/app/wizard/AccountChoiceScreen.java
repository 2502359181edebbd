package app.wizard;

import android.graphics.Canvas;

import app.widget.BaseButton;
import app.widget.LabelButton;
import i18n.Translations;
import widget.TextLabel;
import layout.BaseContainer;
import layout.FormLayout;
import watchface.listener.ComponentListener;
import screen.Widget;
import app.skin.Skin;
import view.Component;

import java.util.Vector;

/**
 * First wizard choice: register a new account, connect an existing one, or cancel. Every click
 * clears WizardStatus before moving on.
 */
final class AccountChoiceScreen extends Widget implements ComponentListener {
	BaseContainer form = new BaseContainer();
	Vector menuItems = new Vector();
	int selectedIndex = -1;

	public AccountChoiceScreen() {
		form.setBackground(Skin.getColor("wizardBG"));
		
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
		b.setComponentListener(this);
		form.add(b);
		menuItems.add(b);
		
		b = new LabelButton("connectExisting", Translations.getLine(879));
		b.setComponentListener(this);
		form.add(b);
		menuItems.add(b);

		b = new LabelButton("cancel", Translations.getLine(956));
		b.setComponentListener(this);
		form.add(b);
		menuItems.add(b);

	}
	
	@Override
	public void onComponent(Component c) {
		String cmd = c.getId();
		WizardStatus.set("", true);

		// Any id other than the two account choices, including "cancel", ends the wizard.
		if ("registerNew".equals(cmd)) {
			WizardFlow.instance.showStep(200);
		} else if ("connectExisting".equals(cmd)) {
			WizardFlow.instance.showStep(300);
		} else {
			WizardFlow.instance.finish();
		}
	}
	
	@Override
	public final boolean keyPressed(char c, int k, boolean ctrl) {
		
		// up
		if (k == 19) {
			// From -1, up lands on the last button ("cancel") and down on the first. Both
			// directions wrap at the ends.
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = menuItems.size() - 1;
			}
			// Exactly one button stays checked after each move.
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
			// Select does nothing until a button has been highlighted.
			if (selectedIndex != -1) {
				((BaseButton)menuItems.elementAt(selectedIndex)).notifyListener();
			}
		}		
		// Every key counts as consumed, including keys not handled here.
		return true;
	}
	
	@Override
	public final boolean pointerPressed(int x, int y) { return form.onPointerPressed(x, y); }
	@Override
	public final boolean pointerReleased(int x, int y) { return form.onPointerReleased(x, y); }
	@Override
	public final void draw(Canvas g) { form.paint(g); }
	@Override
	public final void setBounds(int x, int y, int width, int height) { form.setArea(x, y, width, height); }

	
}
