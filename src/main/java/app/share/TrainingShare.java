/*
 * Starts a ShareTrainingTask for a training after showing a progress dialog, which the task later
 * dismisses. The static context must be set first because the task starts its share chooser from
 * it.
 */
package app.share;

import android.content.Context;

import app.dialog.ProgressDialogHelper;
import app.training2.TrainingProfile;

public final class TrainingShare {

    static Context appContext;

    public TrainingShare()
    {
    }

    public static void setContext(Context context)
    {
        appContext = context;
    }

    public final void shareTraining(TrainingProfile trainingprofile)
    {
        ProgressDialogHelper.showProgress();
        (new ShareTrainingTask(this, trainingprofile)).start();
    }
}
