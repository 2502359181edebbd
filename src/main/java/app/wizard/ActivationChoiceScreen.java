package app.wizard;

import android.graphics.Canvas;

import app.account.UserProfile;
import app.widget.BaseButton;
import app.widget.LabelButton;
import i18n.Translations;
import widget.TextLabel;
import layout.BaseContainer;
import layout.FormLayout;
import watchface.listener.ComponentListener;
import app.main.MainController;
import screen.Widget;
import app.session.SessionController;
import app.skin.Skin;
import view.Component;

import java.util.Vector;

/**
 * Wizard step that offers to turn on the online downloads. Both answers end the wizard, and only
 * "act" changes the profile.
 */
final class ActivationChoiceScreen extends Widget implements ComponentListener {
	BaseContainer form = new BaseContainer();
	Vector menuItems = new Vector();
	/**
	 * -1 means no button is highlighted yet, so select does nothing until up or down has been
	 * pressed.
	 */
	int selectedIndex = -1;

	public ActivationChoiceScreen() {
		form.setBackground(Skin.getColor("wizardBG"));
		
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
		b.setComponentListener(this);
		form.add(b);
		menuItems.add(b);
		
		b = new LabelButton("noact", Translations.getLine(714));
		b.setComponentListener(this);
		form.add(b);
		menuItems.add(b);

	}
	
	@Override
	public void onComponent(Component c) {
		String cmd = c.getId();

		// Any id other than "act" skips the profile changes and goes straight to finishing.
		if ("act".equals(cmd)) {
			UserProfile up = SessionController.getInstance().getRecorder();
			up.setParameter("showOpenStreetMap", "true");
			up.setParameter("osmAutomaticDownload","true");
			up.setParameter("wikipediaAutomaticDownload", "true");
			up.setParameter("onlinePlacemarksAutomaticDownload", "true");
			up.setParameter("onlineAthletesDownload", "true");
			
			MainController.getInstance().releaseMap();
		}
		WizardStatus.set("", true);
		WizardFlow.instance.finish();
	}
	
	@Override
	public final boolean keyPressed(char c, int k, boolean ctrl) {
		
		// up
		if (k == 19) {
			// Up from -1 or 0 wraps to the last button, so the first press from nothing lands on
			// the bottom item.
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = menuItems.size() - 1;
			}
			// After each move exactly one button is checked and all the others are cleared.
			for (int i = 0; i < menuItems.size(); i++) {
				((BaseButton)menuItems.elementAt(i)).setChecked(i == selectedIndex);
			}
		}
		// down
		if (k == 20) {
			// Down from -1 lands on index 0, and moving past the end wraps back to 0.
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
