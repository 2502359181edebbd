/*
 * Registers an account with a remote service. It posts the Base64-encoded user name, password and
 * email, a newsletter flag and a derived check value, then reads an integer result code from the
 * reply. isValidUsername is a separate local check that callers can run before register.
 */
package app.account;

import app.ui.widgets.ProgressBar;

import app.license.TrialLicense;

import app.upload.HttpHelper;

import app.util.Base64Encoder;

import java.util.regex.Pattern;

public final class UserRegistrar {
    static final String REGISTER_URL = "https://www.sportsapp.example/services/registerV1.jsp";

    public UserRegistrar() {
    }

    public final int register(String userName, String password, String email, boolean mailSubscription) {
        // 0 is the failure value. Any other return is whatever integer the server put in its
        // reply.
        final int RESULT_FAILED = 0;

        HttpHelper httpHelper = new HttpHelper(new ProgressBar());

        // build input parameters string
        String inputParameters = "";

        // usr
        inputParameters = inputParameters + "usr=";

        // Each value is Base64-encoded before it is appended. The pairs are joined with & in the
        // order usr, pwd, email, newsletter, m.
        final String ecodedUserName =
                Base64Encoder.encode(userName.getBytes());
        inputParameters = inputParameters + ecodedUserName;
        inputParameters = inputParameters + "&";

        // pwd
        inputParameters = inputParameters + "pwd=";
        String encodedPw = Base64Encoder.encode(password.getBytes());
        inputParameters = inputParameters + encodedPw;
        inputParameters = inputParameters + "&";

        // email
        inputParameters = inputParameters + "email=";

        final String encodedEmail =
                Base64Encoder.encode(email.getBytes());
        inputParameters = inputParameters + encodedEmail;
        inputParameters = inputParameters + "&";

        // newsletter
        inputParameters = inputParameters + "newsletter=" + mailSubscription + "&";

        // Calculate hashcode
        final String hashCodeString =
                userName + password;
        // m is the plain user name concatenated with the password, passed through
        // TrialLicense.encodeSegment with 8 and 33, and then Base64-encoded.
        final String encodedUserHashCodeString =
                new TrialLicense().encodeSegment(hashCodeString, 8, 33);
        String encodedUserHashCodeStringBase64 = Base64Encoder.encode(encodedUserHashCodeString.getBytes());

        // m (user hashcode)
        inputParameters = inputParameters + "m=";

        inputParameters = inputParameters + encodedUserHashCodeStringBase64;

        // Register
        String registerResponse = httpHelper.request(REGISTER_URL, inputParameters);
        // A null reply from HttpHelper counts as failure.
        if (registerResponse == null) {
            return RESULT_FAILED;
        }

        // The code is taken from between the first [ and the next ]. Example: "ok [3]" becomes
        // "3]" and then "3", which parses to 3. A reply with no brackets is parsed whole.
        int startPos = registerResponse.indexOf('[');
        if (startPos >= 0) {
            registerResponse = registerResponse.substring(startPos + 1);
        }

        int endPos = registerResponse.indexOf(']');
        if (endPos >= 0) {
            registerResponse = registerResponse.substring(0, endPos);
        }

        // Parse the result code
        try {
            // Spaces or any other text around the number make parseInt throw, which yields 0.
            return Integer.parseInt(registerResponse);
        } catch (NumberFormatException err) {
            return RESULT_FAILED;
        }
    }

    // isValidUsername
    public final boolean isValidUsername(String username) {

        // Must be at least 3 chars long
        final int MIN_CHARS = 3;
        // The username must not be null. Examples: "ab" fails on length, "a.b" passes, and "_ab"
        // fails the first-character check below.
        if (username.length() < MIN_CHARS) {
            return false;
        }

        // Must contain only alphanumeric characters or '-' or '_' or '.'
        if (!Pattern.matches("^[a-zA-Z0-9\\-_\\.]*$", username)) {
            return false;
        }

        // Must not start or end with '.'
        if (username.startsWith(".") || username.endsWith(".")) {
            return false;
        }

        // Must begin with alphanumeric character
        if (!Character.isLetterOrDigit(username.charAt(0))) {
            // The pattern above has already limited input to ASCII, so this check only rejects a
            // leading '-' or '_'.
            return false;
        }

        // Valid user name
        return true;
    }

}
