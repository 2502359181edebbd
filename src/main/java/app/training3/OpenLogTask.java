package app.training3;

import app.core.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.task.ProfileTask;
import app.training2.TrainingProfile;

final class OpenLogTask extends ProfileTask {
    OpenLogTask(TrainingProfile prof) {
        super(prof);
    }


    @Override
    public final void run() {
        // Opens the training screen for the profile first, then dismisses the progress dialog.
        ActionDispatcher.getInstance().show(new TrainingScreen(profile), true);
        ProgressDialogHelper.dismissProgress();
    }
}
