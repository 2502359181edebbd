/*
 * Collects a new user name, password and e-mail address plus a newsletter choice, and starts
 * registration of a new account. Each field stores its value in the session profile through a
 * prompt dialog answered in onAction; the e-mail goes into the profile's backupPassword. The ok
 * button validates name, password and e-mail locally, shows a progress dialog and starts
 * RegisterWithEmailThread. That thread reads the values back from the profile and the newsletter
 * box from this screen. Any other button finishes the wizard, and keys cycle a highlight over the
 * two buttons only.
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
import app.select.CheckBoxWidget;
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

final class RegistrationScreen extends Widget implements ComponentListener, ActionListener {
	BasePanel form = new BasePanel();
	/**
	 * Just ok and cancel; the fields and the newsletter box are reached only by touch.
	 */
	Vector menuItems = new Vector();
	app.select.Widget userNameField = new app.select.Widget("userName", null, "");
	app.select.Widget passwordField = new app.select.Widget("password", null, "");
	app.select.Widget emailField = new app.select.Widget("email", null, "");
	/**
	 * Read directly by RegisterWithEmailThread, so its state at the time that thread runs is what
	 * gets sent.
	 */
	CheckBoxWidget newsletterField = new CheckBoxWidget("subscribeNewsletter", Translations.getLine(881));
	int selectedIndex = -1;

	public RegistrationScreen() {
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
						0,6,1,1,
						0,7,1,1,
						0,8,1,1},
				1, 9, new short[]{
						0,0,1,1,
						0,1,1,1,
						0,2,1,1,
						0,3,1,1,
						0,4,1,1,
						0,5,1,1,
						0,6,1,1,
						0,7,1,1,
						0,8,1,1},
				1, 9, new short[]{
						0,0,1,1,
						0,1,1,1,
						0,2,1,1,
						0,3,1,1,
						0,4,1,1,
						0,5,1,1,
						0,6,1,1,
						0,7,1,1,
						0,8,1,1}));
				
		
		UserProfile up = SessionController.getInstance().getRecorder();
		
		// user name
		TextLabel tl = new TextLabel(TextFormat.appendLocalized(149,
				i_2.a("fitlog.example ")
				, ':'));
		tl.setColor(0xFFFFFFFF);
		form.add(tl);
		final String u = up.userName;
		userNameField.setLabel(!"uv-user".equals(u) ? u : "");
		userNameField.setTextColor(0xFF000000);
		userNameField.setListener(this);
		form.add(userNameField);


		// password
		tl = new TextLabel(TrackColors.appendColorName(10, new StringBuilder(), ":"));
		tl.setColor(0xFFFFFFFF);
		form.add(tl);
		passwordField.setLabel(maskPassword(up.password));
		passwordField.setTextColor(0xFF000000);
		passwordField.setListener(this);
		form.add(passwordField);

				
		// Email
		tl = new TextLabel("Email:");
		tl.setColor(0xFFFFFFFF);
		form.add(tl);
		// The e-mail shown and edited here is kept in the profile's backupPassword field.
		emailField.setLabel(up.backupPassword);
		emailField.setTextColor(0xFF000000);
		emailField.setListener(this);
		form.add(emailField);
		
		
		// The newsletter box starts ticked.
		newsletterField.setChecked2(true);
		// Copies the colour set on the form at the top of the constructor, so that call has to
		// come first.
		newsletterField.setBackgroundColor(form.backgroundColor);
		newsletterField.setListener(this);
		form.add(newsletterField);
		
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
	 * Builds one '*' per character, so "secret" becomes "******"; null gives an empty string.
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
		// Newsletter taps are handled first and return early, so they never clear the wizard
		// status or reach the button checks.
		if (c == newsletterField) {
			newsletterField.setChecked(false);
			return;
		}
		UserProfile up = SessionController.getInstance().getRecorder();
		ActionDispatcher ad = ActionDispatcher.getInstance();
		Widget promptMsgBox;
	  	UserRegistrar ur = new UserRegistrar();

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
			promptMsgBox = new PromptDialogItem("setPassword", title, "");
			ActionDispatcher.getInstance().show(promptMsgBox, true);
			promptMsgBox.setListener(this);
			return;
		}

	  	// The e-mail prompt is prefilled with the current value, or left empty when none is
	  	// stored.
	  	if (c == emailField) {
	  		String title = Translations.getLine(741);//email
	  		String value = up.backupPassword != null ? up.backupPassword : "";
	  		Translations.getLine(148);
	  		promptMsgBox = new PromptDialogItem("setEmail", title, value);
	  		ActionDispatcher.getInstance().show(promptMsgBox, true);
	  		promptMsgBox.setListener(this);
	  		return;
	  	}
	  	
		String cmd = c.getId();
		// Reached only for buttons, and cleared before the id is checked, so cancel resets it too.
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
			boolean ok;
			final String password = up.password;
			// The password needs six or more characters, each a letter, a digit or one of - _ . $
			// # % ~ : *; "abc12" fails on length and "abc 123" on the space.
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

			
			// check email			
			final String email = up.backupPassword;
			if ((email == null) || email.equals("")
					|| email.indexOf("@") < 0
					|| email.indexOf("@", email.indexOf("@") + 1) >= 0
					|| (email.length() - email.lastIndexOf(".") > 5)) {
				Widget mb;
				mb = new MenuScreen(
					1,
					"returnToParent", 
					Translations.getLine(741), //email
					Translations.getLine(737));
				mb.setParent(this);
				ad.show(mb, true);
				return;				
				
			}

			// RegisterWithEmailThread dismisses this dialog once its registration call returns.
			ProgressDialogHelper.showProgress();
			
			RegisterWithEmailThread rt = new RegisterWithEmailThread(this);
			rt.start();
			
		} else {
			ConfigWizard.getInstance().finish();
		}
	}
	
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
		

		if ((val) && ("setUserName".equals(msgType))) {
			up.userName = key;
			userNameField.setLabel(key);
		}
		

		if ((val) && ("setPassword".equals(msgType))) {
			// A "*****" answer keeps the old password, though the label is still rebuilt from it.
			if (!"*****".equals(key)) {
				up.password = key;
			}
			passwordField.setLabel(maskPassword(key));
		}
		

		// An accepted e-mail goes into backupPassword, where the ok check and the registration
		// thread read it.
		if ((val) && ("setEmail".equals(msgType))) {
			up.backupPassword = key;
			emailField.setLabel(key);
		}

		// Shows this screen again after every prompt answer, so a cancelled prompt also returns
		// here.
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
		// All keys are consumed, handled or not.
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
