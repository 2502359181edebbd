package app.upload;

import app.account.UserProfile;
import app.session.SessionController;
import app.ui.widgets.ProgressBar;
import i18n.Translations;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import widget.TextLabel;

/**
 * Downloads a training plan (TML) of the user's web account into a file.
 */
public final class TmlSyncTask {

    static final String PLAN_URL = "https://www.trail-log.example/services/getTrainingPlanV1.jsp";

    HttpHelper client;
    TextLabel status;
    boolean cancelled = false;
    String error;

    public TmlSyncTask(ProgressBar progress, TextLabel status) {
        this.client = new HttpHelper(progress);
        this.status = status;
    }

    /**
     * Fetches the plan planId (-1 for the current one) with the account of the user profile and
     * saves it as fileName in dirName.
     *
     * @return false, with getError() telling why, when the server can't be reached, refuses the
     *         account or has no such plan, or when the file can't be written
     */
    public final boolean download(int planId, String fileName, String dirName) {
        UserProfile user = SessionController.getInstance().getRecorder();
        status.setText(Translations.getLine(204));
        String reply = client.request(PLAN_URL, "usr=" + user.getEncodedUserName()
                + "&pwd=" + user.getEncodedPassword() + "&id=" + planId).trim();
        if (reply.startsWith("ERROR:")) {
            error = Translations.getLine(210) + ":" + reply.substring(6);
        } else if (reply.indexOf("<NOTAUTHENTICATED/>") >= 0) {
            error = Translations.getLine(206);
        } else if (!reply.startsWith("<")) {
            error = reply;
        } else if (!cancelled) {
            try (OutputStream out = new FileOutputStream(new File(dirName, fileName))) {
                out.write(reply.getBytes(StandardCharsets.UTF_8));
                status.setText("");
                return true;
            } catch (IOException e) {
                error = e.getMessage();
            }
        }
        status.setText(error);
        return false;
    }

    /**
     * Further progress goes to a bar that isn't shown; a plan that arrives is not saved.
     */
    public final void cancel() {
        cancelled = true;
        client.setProgress(new ProgressBar());
    }

    public final String getError() {
        return error;
    }
}
