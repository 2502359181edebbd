package transfer;

import app.ui.widgets.ProgressBar;
import app.upload.HttpHelper;
import app.util.Base64Encoder;
import app.util.UnitFormat;
import java.nio.charset.StandardCharsets;

/**
 * Looks up the id under which the app's server holds a training that was uploaded before.
 */
public final class TrainingUploader {

    static final String TRAINING_ID_URL = "https://www.trail-log.example/services/getTrainingIdV1.jsp";

    /**
     * @param trainingName the training's folder name, e.g. 240501_093000_567890
     * @param monthName    the name of the folder above it, e.g. trainings202405
     * @return the training's id, or -1 when the server doesn't hold it, refuses the account or
     *         can't be reached
     */
    public final int upload(String user, String password, String trainingName, String monthName) {
        String reply = new HttpHelper(new ProgressBar()).request(TRAINING_ID_URL,
                "usr=" + Base64Encoder.encode(user.getBytes(StandardCharsets.UTF_8))
                + "&pwd=" + Base64Encoder.encode(password.getBytes(StandardCharsets.UTF_8))
                + "&training=" + UnitFormat.urlEncode(trainingName) + "&folder=" + UnitFormat.urlEncode(monthName));
        try {
            return Integer.parseInt(reply.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
