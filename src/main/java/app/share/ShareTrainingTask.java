/*
 * Runs on its own thread to share a finished training as plain text. It first checks the training,
 * credentials and login in the same way as CourseShare, showing a message and stopping if any
 * check fails. It then makes sure the training exists remotely to get its ID and composes a
 * subject and a body of translated, labelled statistics. If an ID was obtained, the body also gets
 * a link to the training page. Finally it dismisses the progress dialog that TrainingShare opened
 * and offers the text through a chooser started from TrainingShare.appContext.
 */
package app.share;

import android.content.Intent;
import android.support.v4.media.i_2;

import java.io.File;

import transfer.TrainingUploader;

import app.dialog.ProgressDialogHelper;
import app.session.SessionController;
import app.training2.TrainingProfile;
import app.ui.widgets.ProgressBar;
import app.upload.AuthClient;
import app.upload.TrackUploader;
import app.util.UnitFormat;

import i18n.Translations;

import app.core.ActionDispatcher;

final class ShareTrainingTask extends Thread {
    /**
     * Holds the sharer that started this task. run reads only TrainingShare's static appContext.
     */
    final TrainingShare host;
    final TrainingProfile training;

    @Override
    public final void run()
    {
        if(!training.hasData())
        {
            ProgressDialogHelper.dismissProgress();
            ActionDispatcher.getInstance().showMessage(Translations.getLine(424), Translations.getLine(433));
            return;
        }
        String username = SessionController.getInstance().getRecorder().userName;
        String s = SessionController.getInstance().getRecorder().password;
        // Both the user name and the password must be non-null and non-empty. Otherwise the dialog
        // is dismissed and a message is shown.
        if(username == null || s == null || username.length() == 0 || s.length() == 0)
        {
            ProgressDialogHelper.dismissProgress();
            ActionDispatcher.getInstance().showMessage(Translations.getLine(205), Translations.getLine(206));
            return;
        }
        // A null result means the login succeeded. Any other value is shown to the user as the
        // error.
        String error = (new AuthClient()).authenticate(username, s, 1);
        if(error != null)
        {
            ProgressDialogHelper.dismissProgress();
            ActionDispatcher.getInstance().showMessage(Translations.getLine(205), error);
            return;
        }
        TrainingProfile trainingprofile = training;
        int i;
        // Uploads a training that was never uploaded and reads back its remote ID. Otherwise the
        // ID comes from the training's directory name and parent directory name.
        if(trainingprofile.notUploadedYet)
        {
            TrackUploader trackuploader = new TrackUploader(trainingprofile, new ProgressBar(), false, false, 1);
            trackuploader.uploadZip();
            i = trackuploader.getRemoteId();
        } else
        {
            TrainingUploader traininguploader = new TrainingUploader();
            String dir = trainingprofile.getTrainingDir();
            File file = new File(dir);
            i = traininguploader.upload(username, s, file.getName(), file.getParentFile().getName());
        }
        // The total duration adds the timer's elapsed milliseconds to the manual duration, which
        // is converted from seconds. For example, 3,600,000 ms plus 600 s gives 4,200,000 ms.
        long l = training.getTimer().getElapsedMillis();
        long l1 = (long)training.manualDurationSec * 1000L;
        // Recorded and manually entered distance are added together. The sum is divided by 1000
        // before the two-decimal formatter sees it, so 12345 is passed as 12.345.
        double d = training.storedDistance + training.manualDistance;
        // The subject is the translated sport, then the training name in quotes if it is
        // non-empty, then the distance with its unit, then the total duration.
        String subject = (new StringBuilder()).append(SessionController.getInstance().getSensorHub().translate(training.sport)).append(" ").append(training.getName2().length() <= 0 ? "" : i_2.a("\"").append(training.getName2()).append("\" ").toString()).append(UnitFormat.formatDistanceTwoDecimals(d / 1000D)).append(" ").append(UnitFormat.distanceUnitLabel()).append(" ").append(UnitFormat.formatDuration(l + l1)).toString();
        // Each statistic sits on its own line behind its translated label. Calories are divided by
        // 1000 and truncated, so 523,400 is shown as "523 kcal".
        s = (new StringBuilder()).append(Translations.getLine(125)).append(": ").append(SessionController.getInstance().getSensorHub().translate(training.sport)).append("\n ").append(Translations.getLine(106)).append(": ").append(training.getName2()).append("\n").append(Translations.getLine(126)).append(": ").append(training.description).append("\n").append(Translations.getLine(310)).append(": ").append(UnitFormat.formatDateTime(training.startTime, true)).append("\n").append(Translations.getLine(103)).append(": ").append(UnitFormat.formatDuration(l + l1)).append("\n").append(Translations.getLine(22)).append(": ").append(UnitFormat.formatDistanceTwoDecimals(d / 1000D)).append(" ").append(UnitFormat.distanceUnitLabel()).append("\n").append(Translations.getLine(359)).append(": ").append(UnitFormat.formatDistance(training.avgSpeedTotal)).append(" ").append(UnitFormat.speedUnitLabel()).append("\n ").append(Translations.getLine(360)).append(": ").append(UnitFormat.formatDistance(training.avgSpeedActive)).append(" ").append(UnitFormat.speedUnitLabel()).append("\n ").append(Translations.getLine(354)).append(": ").append(UnitFormat.formatHoursAsTime(training.avgSpeedTotal)).append(" \n ").append(Translations.getLine(353)).append(": ").append(UnitFormat.formatHoursAsTime(training.avgSpeedActive)).append(" \n ").append(Translations.getLine(235)).append(": ").append(UnitFormat.formatElevation(training.getAscentDescent().ascent)).append(" ").append(UnitFormat.elevationUnitLabel()).append("\n").append(Translations.getLine(236)).append(": ").append(UnitFormat.formatElevation(training.getAscentDescent().descent)).append(" ").append(UnitFormat.elevationUnitLabel()).append("\n").append(Translations.getLine(196)).append(": ").append((int)((double)training.calories / 1000D)).append(" kcal").append("\n").toString();
        String s1 = s;
        // The training page link is added only when the upload or lookup returned a positive ID.
        // Otherwise the text is shared without a link.
        if(i > 0)
            s1 = (new StringBuilder()).append(s).append("\nhttps://www.trailpoint.example/trainings/_").append(i).append("\n\n").toString();
        s = (new StringBuilder()).append(s1).append("\nSent from TrailPoint\n").toString();
        ProgressDialogHelper.dismissProgress();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", s);
        intent.putExtra("android.intent.extra.SUBJECT", subject);
        intent.setType("text/plain");
        // Requires TrainingShare.setContext to have been called before shareTraining.
        TrainingShare.appContext.startActivity(Intent.createChooser(intent, "Share training ..."));
    }

    ShareTrainingTask(TrainingShare trainingshare, TrainingProfile trainingprofile)
    {
        super();
        host = trainingshare;
        training = trainingprofile;
    }
}
