/*
 * Background thread that finishes one of two menu actions off the calling thread, then dismisses
 * the progress dialog the caller showed before starting it. Action 0 refreshes and shows the
 * training-log calendar. Any other value makes the owner's training the current session sink and
 * shows a message.
 */
package app.training3;

import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.session.SessionController;
import app.training2.TrainingProfile;
import app.ui.PagedListView;
import i18n.Translations;

final class MenuActionThread extends Thread {
    final PagedListView owner;

    public final int action;

    public MenuActionThread(PagedListView owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            // Started this way from TrainingMenu's training-log item, right after it calls
            // showProgress.
            case 0:

                // refresh training list
                ActionDispatcher.getInstance().show(TrainingLogCalendar.getInstance(), true);
                TrainingLogCalendar.getInstance().refresh();
                ActionDispatcher.getInstance().show(TrainingLogCalendar.getInstance(), true);

                ProgressDialogHelper.dismissProgress();

                break;

            default:

                // load the owner's training as the current one
                TrainingProfile log = new TrainingProfile();

                // Precondition for non-zero actions: the owner must be a TrainingScreen, or this
                // cast throws.
                log.setTrainingDir(((TrainingScreen) owner).training.getTrainingDir());

                SessionController.getInstance().setSink(log);

                ActionDispatcher.getInstance().showMessage(Translations.getLine(71),
                        Translations.getLine(76));

                ProgressDialogHelper.dismissProgress();
                break;
        }
    }
}
