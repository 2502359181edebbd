/*
 * Lets an existing user enter a user name and password, then starts registration using the profile
 * stored in the session. Tapping a field opens a prompt dialog. Its answer comes back through
 * onAction, which writes the value into the profile and refreshes the field. The ok button checks
 * the name and password locally, shows a progress dialog and starts a RegisterThread, which calls
 * the registrar on a separate thread and reports back; any other button finishes the wizard. Keys
 * move a wrapping highlight over the two buttons only.
 */
package app.wizard;

import android.graphics.Canvas;
import android.support.v4.media.i_2;

import app.account.UserProfile;
import app.account.UserRegistrar;
import app.widget.BaseButton;
import app.widget.LabelButton;
import app.dialog.ProgressDialogHelper;
import app.dialog.PromptDialogItem;
import app.text.TextFormat;
import i18n.Translations;
import widget.TextLabel;
import app.panel.BasePanel;
import layout.FormLayout;
import watchface.listener.ActionListener;
import watchface.listener.ComponentListener;
import app.ui.MenuScreen;
import app.ui.Widget;
import app.session.SessionController;
import app.skin.Skin;
import app.tracking2.TrackColors;
import app.text.Strings;
import app.core.ActionDispatcher;
import app.core.Component;

import java.util.Vector;
import java.util.regex.Pattern;

final class LoginScreen extends Widget implements ComponentListener, ActionListener {
	BasePanel form = new BasePanel();
	/**
	 * Only the ok and cancel buttons; the fields are reached by touch.
	 */
	Vector menuItems = new Vector();
	app.select.Widget userNameField = new app.select.Widget("userName", null, "");
	app.select.Widget passwordField = new app.select.Widget("password", null, "");
	int selectedIndex = -1;

	public LoginScreen() {
		form.setBackgroundColor(Skin.getColor("wizardBG"));
		
		form.setLayout(
			new FormLayout(
			"1x6",
				1, 10, new short[]{
						0,0,1,1,
						0,1,1,1,
						0,2,1,1,
						0,3,1,1,
						0,4,1,1,
						0,5,1,1,
						0,6,1,1},
				1, 7, new short[]{
						0,0,1,1,
						0,1,1,1,
						0,2,1,1,
						0,3,1,1,
						0,4,1,1,
						0,5,1,1,
						0,6,1,1},
				1, 7, new short[]{
						0,0,1,1,
						0,1,1,1,
						0,2,1,1,
						0,3,1,1,
						0,4,1,1,
						0,5,1,1,
						0,6,1,1}));
				
		
		UserProfile up = SessionController.getInstance().getRecorder();
		
		// user name
		TextLabel tl = new TextLabel(TextFormat.appendLocalized(149,
				i_2.a("fitlog.example ")
				, ':'));
		tl.setColor(0xFFFFFFFF);
		form.add(tl);
		final String u = up.userName;
		// A stored name equal to "uv-user" is shown as an empty field instead.
		userNameField.setLabel(!"uv-user".equals(u) ? u : "");
		userNameField.setTextColor(0xFF000000);
		userNameField.setListener(this);
		form.add(userNameField);


		// password
		tl = new TextLabel(TrackColors.appendColorName(10, new StringBuilder(), ":"));
		tl.setColor(0xFFFFFFFF);
		form.add(tl);
		// The stored password is never shown, only one asterisk per character.
		passwordField.setLabel(maskPassword(up.password));
		passwordField.setTextColor(0xFF000000);
		passwordField.setListener(this);
		form.add(passwordField);


		
		// separator
		form.add(new BasePanel());

		
		BaseButton b;
		
		b = new LabelButton("ok", Translations.getLine(148));
		b.setListener(this);
		form.add(b);
		menuItems.add(b);
		
		b = new LabelButton("cancel", Translations.getLine(88));
		b.setListener(this);
		form.add(b);
		menuItems.add(b);

	}
	
	/**
	 * Returns one '*' per character of p, for example "abc1" gives "****", and returns "" for
	 * null.
	 */
	final String maskPassword(String p) {
		if (p == null) {
			return "";
		}
		String np = "";
		for (int i = 0; i < p.length(); i++) {
			np = Strings.concat(np, "*");
		}
		return np;
	}
		
	
	
	@Override
	public void onComponent(Component c) {
		UserProfile up = SessionController.getInstance().getRecorder();
		ActionDispatcher ad = ActionDispatcher.getInstance();
		Widget promptMsgBox;
	  	UserRegistrar ur = new UserRegistrar();

	  	// Field taps open a prompt and return before the wizard status is cleared or any button
	  	// logic runs.
	  	if (c == userNameField) {
			final String u = up.userName;
			String title = Translations.getLine(149);
			String value = up.userName != null ? (!"uv-user".equals(u) ? u : "") : "";
			Translations.getLine(148);
			promptMsgBox = new PromptDialogItem("setUserName", title, value);
			ActionDispatcher.getInstance().show(promptMsgBox, true);
			promptMsgBox.setListener(this);
			return;
		}

	  	if (c == passwordField) {
			String title = Translations.getLine(10);
			Translations.getLine(148);
			// The password prompt always starts empty, unlike the user name prompt, which is
			// prefilled.
			promptMsgBox = new PromptDialogItem("setPassword", title, "");
			ActionDispatcher.getInstance().show(promptMsgBox, true);
			promptMsgBox.setListener(this);
			return;
		}

		
	  	
		String cmd = c.getId();
		WizardStatus.set("", true);

		if ("ok".equals(cmd)) {
			
			// check name
			if (!ur.isValidUsername(up.userName)) {
				Widget mb;
				mb = new MenuScreen(
					1,
					"returnToParent", 
					Translations.getLine(736), 
					Translations.getLine(738));
				mb.setParent(this);
				ad.show(mb, true);
				return;				
			}
			

			// check password
			boolean ok = true;
			final String password = up.password;
			// Password rule: at least six characters, each a letter, a digit or one of - _ . $ # %
			// ~ : *; for example "abc12" fails on length and "abc 123" fails on the space.
			if (password == null || password.length() < 6) {
				ok = false;
			} else {
				ok = Pattern.matches("^[a-zA-Z0-9\\-_\\.\\$\\#\\%\\~:\\*]*$", password);
			}
			if (!ok) {
				Widget mb;
				mb = new MenuScreen(
						1,
						"returnToParent", 
						Translations.getLine(10),
						Translations.getLine(740));
				mb.setParent(this);
				ad.show(mb, true);
				return;				
			}

			// RegisterThread dismisses the progress dialog once registration returns; this method
			// does not.
			ProgressDialogHelper.showProgress();
			
			RegisterThread rt = new RegisterThread(this);
			rt.start();
			
		} else {
			ConfigWizard.getInstance().finish();
		}
	}
	
	/**
	 * Messages have the form type:key or type:key:param. For example "setUserName:bob:x" yields
	 * type "setUserName" and key "bob", so a value is cut at its first colon. With no colon, or a
	 * colon in first place, key stays null.
	 */
	@Override
	public final void onAction(String msg, boolean val) {
		String msgType = msg;
		String key = null;
		String param = null;
		UserProfile up = SessionController.getInstance().getRecorder();
		int i = msgType.indexOf(':');
		if (i > 0) {
			key = msgType.substring(i + 1);
			msgType = msgType.substring(0, i);

			int j = key.indexOf(':');
			if (j > 0) {
				param = key.substring(j + 1);
				key = key.substring(0, j);

			}
		}
		

		// Only applies when val is true; otherwise the profile is left unchanged.
		if ((val) && ("setUserName".equals(msgType))) {
			up.userName = key;
			userNameField.setLabel(key);
		}
		

		if ((val) && ("setPassword".equals(msgType))) {
			// The literal "*****" is not stored as the password, but the label is still masked
			// from it.
			if (!"*****".equals(key)) {
				up.password = key;
			}
			passwordField.setLabel(maskPassword(key));
		}

		// The screen is shown again after every prompt answer, accepted or not.
		ActionDispatcher.getInstance().show(this, true);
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
		// Every key is consumed, including ones this screen does not handle.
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
