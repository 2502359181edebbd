/*
 * Asks the user at the end of the wizard whether to turn on online features, using a heading and
 * two buttons. Choosing "act" writes five profile parameters, each set to "true", and calls
 * releaseMap on the main controller. Either button then clears the wizard status and finishes
 * ConfigWizard. Keys move a wrapping highlight over the two buttons, and touch, drawing and layout
 * go to the inner form panel.
 */
package app.wizard;

import android.graphics.Canvas;

import app.account.UserProfile;
import app.widget.BaseButton;
import app.widget.LabelButton;
import i18n.Translations;
import widget.TextLabel;
import app.panel.BasePanel;
import layout.FormLayout;
import watchface.listener.ComponentListener;
import app.main.MainController;
import app.ui.Widget;
import app.session.SessionController;
import app.skin.Skin;
import app.core.Component;

import java.util.Vector;

final class ActivationChoiceScreen extends Widget implements ComponentListener {
	BasePanel form = new BasePanel();
	/**
	 * Holds only the two buttons, not the heading, so keyboard navigation never stops on the
	 * label.
	 */
	Vector menuItems = new Vector();
	/**
	 * Starts at -1, so a select key does nothing until up or down has highlighted a button.
	 */
	int selectedIndex = -1;

	public ActivationChoiceScreen() {
		form.setBackgroundColor(Skin.getColor("wizardBG"));
		
		form.setLayout(
			new FormLayout(
			"1x6",
				1, 8, new short[]{
						0,0,1,4,
						0,4,1,1,
						0,5,1,1},
				1, 6, new short[]{
						0,0,1,4,
						0,4,1,1,
						0,5,1,1},
				1, 6, new short[]{
						0,0,1,4,
						0,4,1,1,
						0,5,1,1}));
		
				
		TextLabel tl = new TextLabel(Translations.getLine(712));
		tl.setColor(0xFFFFFFFF);
		form.add(tl);
		
		BaseButton b;		
		b = new LabelButton("act", Translations.getLine(713));
		b.setListener(this);
		form.add(b);
		menuItems.add(b);
		
		b = new LabelButton("noact", Translations.getLine(714));
		b.setListener(this);
		form.add(b);
		menuItems.add(b);

	}
	
	@Override
	public void onComponent(Component c) {
		String cmd = c.getId();

		if ("act".equals(cmd)) {
			// Settings go into the session's current profile; "noact" leaves them as they were.
			UserProfile up = SessionController.getInstance().getRecorder();
			up.setParameter("showOpenStreetMap", "true");
			up.setParameter("osmAutomaticDownload","true");
			up.setParameter("wikipediaAutomaticDownload", "true");
			up.setParameter("onlinePlacemarksAutomaticDownload", "true");
			up.setParameter("onlineAthletesDownload", "true");
			
			// Called after the parameters are written, so it runs with the new settings already in
			// the profile.
			MainController.getInstance().releaseMap();
		}
		WizardStatus.set("", true);
		ConfigWizard.getInstance().finish();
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
		// Returns true for every key, so this screen passes no key on.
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
