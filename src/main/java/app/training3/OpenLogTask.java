package app.training3;

import app.action.ActionDispatcher;
import app.dialog.ProgressDialogHelper;
import app.training.TrainingTask;
import app.training2.TrainingProfile;

final class OpenLogTask extends TrainingTask {
    OpenLogTask(TrainingProfile prof) {
        super(prof);
    }


    @Override
    public final void run() {
        // Opens the training screen for the profile first, then dismisses the progress dialog.
        ActionDispatcher.getInstance().open(new TrainingScreen(training), true);
        ProgressDialogHelper.dismissProgress();
    }
}
