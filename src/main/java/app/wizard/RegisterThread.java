/*
 * Runs the account registration for LoginScreen on its own thread, using the name and password
 * from the session profile. It then dismisses the progress dialog that LoginScreen opened.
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

final class RegisterThread extends Thread {
	RegisterThread(LoginScreen s) {
		super();
		this.s = s;
	}
	final LoginScreen s;
	@Override
	public final void run() {
		UserProfile up = SessionController.getInstance().getRecorder();		
		ActionDispatcher ad = ActionDispatcher.getInstance();
		
		// register user		
	  	UserRegistrar ur = new UserRegistrar();
	  	int modalResult = ur.register(up.userName, up.password, "contact@trackbook.example", true);

	  	ProgressDialogHelper.dismissProgress();

	  	// Only a result of 1 counts as success and finishes the wizard; any other result shows an
	  	// error menu over the login screen.
	  	if (modalResult == 1) {
	  		ad.showMessage("fitlog.example", Translations.getLine(743));
  			ConfigWizard.getInstance().finish();
	  	} else {
	  		Widget mb;
  			mb = new MenuScreen(
  				1,
  				"returnToParent", 
				"fitlog.example", 
				Translations.getLine(206));
	  		mb.setParent(s);
	  		ad.show(mb, true);
	  	}
	}
}
