/*
 * Sends HTTP requests through URLConnection with fixed referer and user-agent headers, optionally
 * writing a request body, and either returns the response as text or streams it into a file. Each
 * request reports fixed step percentages to the shared progress listener: 20, then 40 only when a
 * body is written, then 60, and 80 only for text requests. Failures are not thrown; they come back
 * as a string starting with "ERROR: " followed by the exception message. A listener must be set
 * through the constructor or setProgress before any request, because every request calls it.
 */
package app.upload;

import app.session.SessionController;
import app.ui.widgets.ProgressBar;
import app.ui.widgets.ProgressListener;
import config.AppConfig;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public final class HttpHelper {

    /**
     * Shared by every request on this instance; replaced by setProgress and resetProgress.
     */
    ProgressListener progress;

    public final String request(String urlString, String params) {
        URL url = null;
        OutputStreamWriter wr = null;
        BufferedReader rd = null;
        try {
            url = new URL(urlString);
            progress.setPercent(20);
            URLConnection conn = url.openConnection();
            conn.setRequestProperty("REFERER", AppConfig.websiteUrl);
            conn.setRequestProperty("USER-AGENT", AppConfig.appName + " for Android " +
                    SessionController.VERSION_PREFIX + " build " + SessionController.count);
            // A null params sends no body; an empty string, as the WithQuery methods pass when the
            // URL has no query, still enables output and writes nothing.
            if (params != null) {
                conn.setDoOutput(true);
                progress.setPercent(40);
                wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(params);
                wr.flush();
            }
            progress.setPercent(60);
            // For HttpURLConnection, a status of 400 or above makes getInputStream throw, so such
            // replies return an "ERROR: " string instead of the body.
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            StringBuilder result = new StringBuilder();
            // readLine drops line terminators and each line gets '\n' back, so CRLF replies come
            // back with LF and an empty body gives "".
            while ((line = rd.readLine()) != null) {
                result.append(line).append('\n');
            }
            if (wr != null) {
                wr.close();
            }
            rd.close();
            progress.setPercent(80);
            return result.toString();
        } catch (Exception e) {
            // A null exception message yields "ERROR: null".
            return "ERROR: " + e.getMessage();
        } finally {
            // Close failures are swallowed so they cannot replace the value already being
            // returned.
            if (wr != null) {
                try {
                    wr.close();
                } catch (IOException e) {}
            }
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {}
            }
        }
    }

    public HttpHelper(ProgressListener progress) {
        this.progress = progress;
    }

    public final void resetProgress() {
        // Detaches whatever listener the caller supplied; later progress calls go to a fresh
        // ProgressBar.
        progress = new ProgressBar();
    }

    public final void setProgress(ProgressListener progress) {
        this.progress = progress;
    }

    // Splits the query off the URL and sends it as POST body.
    public final String downloadToFileWithQuery(String urlString, String outputFileName) {
        String method = "";
        int pos;
        if ((pos = urlString.indexOf('?')) > 0) {
            method = urlString.substring(pos + 1);
            urlString = urlString.substring(0, pos);
        }
        return downloadToFile(urlString, method, outputFileName);
    }

    /**
     * Returns null on success, unlike request, which returns the reply text.
     */
    public final String downloadToFile(String urlString, String params, String fileName) {
        URL url = null;
        OutputStreamWriter wr = null;
        InputStream is = null;
        FileOutputStream fileOutput = null;
        try {
            url = new URL(urlString);
            progress.setPercent(20);
            URLConnection conn = url.openConnection();
            conn.setRequestProperty("REFERER", AppConfig.websiteUrl);
            conn.setRequestProperty("USER-AGENT", AppConfig.appName + " for Android " +
                    SessionController.VERSION_PREFIX + " build " + SessionController.count);
            if (params != null) {
                conn.setDoOutput(true);
                progress.setPercent(40);
                wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(params);
                wr.flush();
            }
            progress.setPercent(60);
            is = conn.getInputStream();
            fileOutput = new FileOutputStream(fileName);
            int len;
            byte[] buf = new byte[2048];
            // Copies in 2048-byte chunks until read reports end of stream.
            while ((len = is.read(buf)) > 0) {
                fileOutput.write(buf, 0, len);
            }
            // No 80% step is reported on this path.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR: "+e.getMessage();
        } finally {
            if (fileOutput != null) {
                try {
                    fileOutput.close();
                } catch (IOException e) {}
            }
            if (wr != null) {
                try {
                    wr.close();
                } catch (IOException e) {}
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {}
            }
        }
    }

    // Splits the query off the URL and sends it as POST body.
    public final String requestWithQuery(String urlString) {
        String method = "";
        int pos;
        if ((pos = urlString.indexOf('?')) > 0) {
            method = urlString.substring(pos + 1);
            urlString = urlString.substring(0, pos);
        }
        return request(urlString, method);
    }
}
