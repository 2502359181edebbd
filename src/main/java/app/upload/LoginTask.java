/*
 * Fetches the account's training list, then takes each listed training in turn: if its folder lies
 * inside the profile directory and does not exist yet, the training's archive is downloaded to a
 * reused temporary ZIP and unpacked there. The label collects each folder it tried, with a failure
 * text where needed. The bar moves once per line. cancel() is checked between trainings, and the
 * calendar is marked dirty at the end.
 */
package app.upload;

import app.account.UserProfile;
import app.session.SessionController;
import app.training3.TrainingLogCalendar;
import app.ui.widgets.ProgressBar;
import app.util.UnitFormat;
import i18n.Translations;
import java.io.File;
import java.io.IOException;
import widget.TextLabel;

/**
 * Downloads the trainings of the user's web account that this device doesn't hold yet and
 * unpacks each into its folder below the profile directory. The bar shows the share of trainings
 * done, the label the folders fetched.
 */
public final class LoginTask {

    static final String LIST_URL = "https://www.trail-log.example/services/listTrainingsV1.jsp";
    static final String ARCHIVE_URL = "https://www.trail-log.example/services/downloadTrainingArchiveV1.jsp";

    ProgressBar progress;
    TextLabel log;
    HttpHelper client = new HttpHelper(new ProgressBar());
    boolean cancelled = false;

    public LoginTask(ProgressBar progress, TextLabel log) {
        this.progress = progress;
        this.log = log;
    }

    /**
     * The server lists one training a line as "id monthFolder/trainingFolder".
     */
    public final void execute() {
        UserProfile user = SessionController.getInstance().getRecorder();
        // The same credentials string is sent with the list request and with each archive request.
        String account = "usr=" + user.getEncodedUserName() + "&pwd=" + user.getEncodedPassword();
        String reply = client.request(LIST_URL, account);
        // A connection error (text 210) or a refused account (text 206) ends the run before
        // anything is downloaded.
        if (reply.startsWith("ERROR:") || reply.indexOf("<NOTAUTHENTICATED/>") >= 0) {
            log.setText(Translations.getLine(reply.startsWith("ERROR:") ? 210 : 206));
            return;
        }
        String[] lines = UnitFormat.split(reply.trim(), '\n');
        String archive = SessionController.getInstance().getBaseDir() + File.separatorChar + "uploads";
        new File(archive).mkdirs();
        archive = archive + File.separatorChar + "download.zip";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.length && !cancelled; i++) {
            int pos = lines[i].indexOf(' ');
            // Splits at the first space, so "17 m05/run1" gives id "17" and folder "m05/run1". A
            // line with no id before the space is skipped.
            if (pos > 0) {
                String path = lines[i].substring(pos + 1).trim();
                File dir = new File(UserProfile.getProfileDirectory(), path);
                if (isInside(dir) && !dir.exists()) {
                    // The archive is only extracted when the download returned null, which means
                    // no error.
                    boolean ok = client.downloadToFile(ARCHIVE_URL, account + "&id=" + lines[i].substring(0, pos), archive) == null
                            && new ZipArchiver(archive).extract(dir.getPath());
                    text.append(path).append(ok ? "" : ": " + Translations.getLine(508)).append('\n');
                    new File(archive).delete();
                    log.setText(text.toString());
                }
            }
            // Every line counts, skipped or not: after 3 of 4 lines the bar shows 75.
            progress.setPercent((i + 1) * 100 / lines.length);
        }
        TrainingLogCalendar.getInstance().markDirty();
    }

    public final void cancel() {
        cancelled = true;
    }

    private static boolean isInside(File dir) {
        try {
            // The trailing separator stops a sibling such as "profile2" from matching the prefix
            // "profile". A path that cannot be resolved counts as outside.
            String base = new File(UserProfile.getProfileDirectory(), ".").getCanonicalPath() + File.separator;
            return dir.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
