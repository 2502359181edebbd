package app.upload;

import app.ui.widgets.ProgressBar;
import app.util.Base64Encoder;
import i18n.Translations;
import java.nio.charset.StandardCharsets;

/**
 * Checks an account with an online service before anything is sent to it: service 2 is
 * gpsies.com, every other one the app's own server.
 */
public final class AuthClient {

    static final String LOGIN_URL = "https://www.trail-log.example/services/checkLoginV1.jsp";
    static final String GPSIES_LOGIN_URL = "https://www.gpsies.com/checkLogin.do";

    /**
     * @return null when the service knows the user with this password, otherwise the message to
     *         show: the check-your-account text for a refused account, the connection failure
     *         text, or the server's own answer
     */
    public final String authenticate(String user, String password, int service) {
        String reply = new HttpHelper(new ProgressBar()).request(service == 2 ? GPSIES_LOGIN_URL : LOGIN_URL,
                "usr=" + Base64Encoder.encode(user.getBytes(StandardCharsets.UTF_8))
                + "&pwd=" + Base64Encoder.encode(password.getBytes(StandardCharsets.UTF_8)));
        if (reply.startsWith("ERROR:")) {
            return Translations.getLine(210);
        }
        if (reply.indexOf("<SUCCESS/>") >= 0) {
            return null;
        }
        if (reply.indexOf("<NOTAUTHENTICATED/>") >= 0) {
            return Translations.getLine(206);
        }
        return reply.trim();
    }
}
