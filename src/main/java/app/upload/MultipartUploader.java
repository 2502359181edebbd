package app.upload;

import app.ui.widgets.ProgressBar;
import app.util.Base64Encoder;
import app.util.FileUtils;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one file and some form fields as a multipart/form-data POST and returns the server's
 * answer. A refused request (HTTP status 400 and up) throws an IOException.
 */
public final class MultipartUploader {

    static final String BOUNDARY = "----TrailLogUpload7f3a9c";

    ProgressBar progress;
    /** connect and read timeout in ms, 0 waits without limit */
    int timeout = 0;

    public MultipartUploader(ProgressBar progress) {
        this.progress = progress;
    }

    /**
     * Uploads under the form field "file" without authorization.
     */
    public final String uploadToUrl(String fileName, String serverFileName, HashMap params, String url) throws IOException {
        return upload(fileName, serverFileName, params, url, "file", null, null);
    }

    /**
     * Sends the file fileName under the form field fileField, named serverFileName, after the
     * fields in params. A user name goes with its password in a basic authorization header. The
     * progress runs from 30 to 90 while the file is sent.
     */
    public final String upload(String fileName, String serverFileName, HashMap params, String url,
            String fileField, String user, String password) throws IOException {
        StringBuilder head = new StringBuilder();
        for (Object o : params.entrySet()) {
            Map.Entry param = (Map.Entry) o;
            head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"")
                    .append(param.getKey()).append("\"\r\n\r\n").append(param.getValue()).append("\r\n");
        }
        head.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(fileField)
                .append("\"; filename=\"").append(serverFileName).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
        byte[] tailBytes = ("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);
        File file = new File(fileName);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        if (user != null) {
            conn.setRequestProperty("Authorization", "Basic "
                    + Base64Encoder.encode((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        }
        long size = file.length();
        conn.setFixedLengthStreamingMode(headBytes.length + size + tailBytes.length);
        try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
            out.write(headBytes);
            byte[] buf = new byte[8192];
            long sent = 0;
            for (int len = in.read(buf); len > 0; len = in.read(buf)) {
                out.write(buf, 0, len);
                sent += len;
                progress.setPercent(30 + (int) (60 * sent / size));
            }
            out.write(tailBytes);
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            FileUtils.copy(in, reply);
        }
        progress.setPercent(100);
        return reply.toString("UTF-8");
    }
}
