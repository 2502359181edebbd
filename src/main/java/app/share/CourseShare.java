/*
 * Builds a Facebook Open Graph share for a recorded training and runs the whole job on the calling
 * thread. shareCourse checks the training and the stored credentials, logs in, uploads the
 * training or looks it up to get its remote ID, turns each image picked through ImagePicker into a
 * photo bounded by 800 pixels, and then shows an OpenGraphDialog with the result. The static
 * activity has to be set through setActivity before sharing, because it supplies the content
 * resolver and hosts the dialog. cancel sets a flag that shareCourse checks between stages and
 * also cancels any running TrackUploader.
 */
package app.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.media.l_2;

import com.facebook.g0_2;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.a0_2;
import com.facebook.share.model.u_2;
import com.facebook.share.model.w_2;

import social.OpenGraphDialog;

import transfer.TrainingUploader;

import app.dialog.ProgressDialogHelper;
import app.session.SessionController;
import app.training2.TrainingProfile;
import app.ui.widgets.ProgressBar;
import app.upload.AuthClient;
import app.upload.TrackUploader;

import i18n.Translations;

import app.core.ActionDispatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class CourseShare {

    /**
     * Static, so every instance shares the last Activity passed to setActivity.
     */
    private static Activity activity;
    /**
     * Once true it is never reset, so every later shareCourse call on this instance returns at its
     * first check. The flag is read only at three points, so a login or upload that has already
     * started runs to its end before the method notices.
     */
    boolean cancelled;
    /**
     * Set only on the path that uploads a new training, which lets cancel stop that upload while
     * it runs.
     */
    TrackUploader uploader;

    public CourseShare()
    {
        cancelled = false;
        uploader = null;
    }

    /**
     * Reports progress in fixed steps of 10, 20, 50, 80 and 95 percent. Every early exit caused by
     * missing data, missing credentials or a failed login dismisses the progress dialog and shows
     * a translated message.
     */
    public final void shareCourse(TrainingProfile training, ProgressBar progresser)
    {
        g0_2.x(activity);
        if(!training.hasData())
        {
            ProgressDialogHelper.dismissProgress();
            ActionDispatcher.getInstance().showMessage(Translations.getLine(424), Translations.getLine(433));
            return;
        }
        if(cancelled)
            return;
        progresser.setPercent(10);
        String s = SessionController.getInstance().getRecorder().userName;
        String s1 = SessionController.getInstance().getRecorder().password;
        // Both the user name and the password must be non-null and non-empty before any network
        // call is made.
        if(s == null || s1 == null || s.length() == 0 || s1.length() == 0)
        {
            ProgressDialogHelper.dismissProgress();
            ActionDispatcher.getInstance().showMessage(Translations.getLine(205), Translations.getLine(206));
            return;
        }
        // A null result means the login succeeded. Any other value is treated as an error text and
        // shown to the user.
        String error = (new AuthClient()).authenticate(s, s1, 1);
        if(error != null)
        {
            ProgressDialogHelper.dismissProgress();
            ActionDispatcher.getInstance().showMessage(Translations.getLine(205), error);
            return;
        }
        progresser.setPercent(20);
        int trainingId;
        // A training that was never uploaded is uploaded now, and its remote ID is read back from
        // the uploader. Otherwise the ID is fetched from the training's directory name and parent
        // directory name. For example, ".../user/run1" passes "run1" and "user".
        if(training.notUploadedYet)
        {
            uploader = new TrackUploader(training, new ProgressBar(), false, true, 1);
            uploader.uploadZip();
            trainingId = uploader.getRemoteId();
        } else
        {
            TrainingUploader traininguploader = new TrainingUploader();
            String dir = training.getTrainingDir();
            File file = new File(dir);
            trainingId = traininguploader.upload(s, s1, file.getName(), file.getParentFile().getName());
        }
        progresser.setPercent(50);
        // The course URL carries the remote training ID and the default locale's language code.
        String courseUrl = l_2.a("https://www.trailcourse.example/facebook/services/courseObjectV2.jsp?trainingID=" + trainingId, "&ll=").append(Locale.getDefault().getLanguage()).toString();
        if(cancelled)
            return;
        // Maps the sport to the plural verb used in og:type. For example, "hiking" gives "walks"
        // and "race-biking" gives "bikes". Any sport not listed leaves s4 null, so s3 keeps its
        // default of "runs".
        String sport = training.sport;
        String s3 = "runs";
        String s4;
        if("running".equals(sport))
        {
            s4 = "runs";
        } else if(!"cycling".equals(sport) && !"race-biking".equals(sport) && !"mountainbiking".equals(sport))
        {
            if(!"promenading".equals(sport) && !"hiking".equals(sport) && !"walking".equals(sport) && !"snowshoeing".equals(sport))
                s4 = null;
            else
                s4 = "walks";
        } else
        {
            s4 = "bikes";
        }
        if(s4 != null)
            s3 = s4;
        // Reads ImagePicker's URI list directly, so photos are built in the order the images were
        // picked.
        List imageUris = ImagePicker.getInstance().imageUris;
        ArrayList arraylist = new ArrayList();
        for(Uri uri : (List<Uri>)imageUris)
        {
            InputStream inputstream;
            try
            {
                // A URI whose stream cannot be opened is logged and skipped rather than ending the
                // share.
                inputstream = activity.getContentResolver().openInputStream(uri);
            }
            catch(FileNotFoundException filenotfoundexception)
            {
                filenotfoundexception.printStackTrace();
                inputstream = null;
            }
            if(inputstream != null)
            {
                Bitmap decoded;
                try
                {
                    decoded = BitmapFactory.decodeStream(inputstream);
                }
                finally
                {
                    // Closes the stream whether or not decoding succeeded. A failure to close is
                    // only logged.
                    try
                    {
                        inputstream.close();
                    }
                    catch(IOException ioexception)
                    {
                        ioexception.printStackTrace();
                    }
                }
                // Each full image is scaled to fit within 800×800 while keeping its aspect ratio.
                Bitmap bitmap = scaleBitmap(decoded, 800, 800);
                a0_2 photo = new a0_2();
                photo.k(bitmap);
                photo.n();
                photo.m(Uri.parse("https://www.trailcourse.example"));
                photo.l();
                arraylist.add(photo.g());
            }
        }

        progresser.setPercent(80);
        u_2 actionBuilder = new u_2();
        actionBuilder.c("og:type", "fitness." + s3);
        actionBuilder.c("fitness:course", courseUrl);
        // Photos are attached only when at least one image was decoded.
        if(!arraylist.isEmpty())
            actionBuilder.b(arraylist);
        ShareOpenGraphAction action = actionBuilder.e();
        w_2 contentBuilder = new w_2();
        contentBuilder.l();
        contentBuilder.k(action);
        ShareOpenGraphContent content = contentBuilder.j();
        if(cancelled)
            return;
        progresser.setPercent(95);
        // The progress dialog is dismissed before the share dialog is shown, so the two never
        // overlap.
        ProgressDialogHelper.dismissProgress();
        Activity dialogActivity = activity;
        (new OpenGraphDialog(dialogActivity)).show(content);
    }

    public static void setActivity(Activity activity1)
    {
        activity = activity1;
    }

    /**
     * Scales the bitmap by a single factor, min(i/width, j/height), so it fits inside i×j and
     * keeps its aspect ratio. Small images are enlarged as well. For example, 1600×1200 into
     * 800×800 gives a factor of 0.5 and a size of 800×600, while 400×300 gives a factor of 2 and
     * the same 800×600.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int i, int j)
    {
        int k = bitmap.getWidth();
        int l = bitmap.getHeight();
        float f = Math.min((float)i / (float)k, (float)j / (float)l);
        return Bitmap.createScaledBitmap(bitmap, (int)((float)k * f), (int)((float)l * f), true);
    }

    public final void cancel()
    {
        cancelled = true;
        if(uploader != null)
            uploader.cancel();
    }
}
