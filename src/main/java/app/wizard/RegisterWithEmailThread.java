/*
 * Runs registration for RegistrationScreen on its own thread, passing the profile's name,
 * password, the e-mail held in backupPassword, and the newsletter box state. It then dismisses the
 * progress dialog.
 */
package app.wizard;

import app.account.UserProfile;
import app.account.UserRegistrar;
import app.dialog.ProgressDialogHelper;
import i18n.Translations;
import app.ui.MenuScreen;
import app.ui.Widget;
import app.session.SessionController;
import app.core.ActionDispatcher;

final class RegisterWithEmailThread extends Thread {
	RegisterWithEmailThread(RegistrationScreen s) {
		super();
		this.s = s;
	}
	final RegistrationScreen s;
	@Override
	public final void run() {
		UserProfile up = SessionController.getInstance().getRecorder();		
		ActionDispatcher ad = ActionDispatcher.getInstance();
		
		// register user		
	  	UserRegistrar ur = new UserRegistrar();
	  	int modalResult = ur.register(up.userName, up.password, up.backupPassword, s.newsletterField.isChecked());

	  	ProgressDialogHelper.dismissProgress();

	  	// Only a result of 2 counts as success here; any other result leaves the user on the
	  	// registration screen with an error.
	  	if (modalResult == 2) {
	  		ad.showMessage("fitlog.example", Translations.getLine(744));
  			ConfigWizard.getInstance().finish();
	  	} else {
	  		Widget mb;
  			mb = new MenuScreen(
  				1,
  				"returnToParent", 
				"fitlog.example", 
				Translations.getLine(745));
	  		mb.setParent(s);
	  		ad.show(mb, true);
	  	}
	}
}
