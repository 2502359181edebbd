/*
 * Runs an HTTP or HTTPS request described by an options map in the store and writes a result map
 * back. execute reads url, method, requestHeaders and requestBody from the map at the second
 * argument's key. It sets up the connection's user agent, content type and streaming mode, copies
 * the caller's headers and streams the body. It then stores code, message, the body stream and
 * comma-joined response headers under the first argument's key. Connect, TLS handshake and
 * unknown-host failures put an ErrorResult into the store through setValue, and the result map is
 * still stored, possibly empty.
 */
package http;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import app.welsanix.WelsaNix;
import app.welsanix.PathKey;
import app.welsanix.Command;
import errors.ErrorResult;

public final class HttpRequestHandler implements Command {

  /**
   * A single value is returned unchanged, and several are joined, so ["a","b"] becomes "a, b" and
   * an empty list gives "".
   */
  private String joinValues(List list) {
    if (list.size() == 1) {
      return (String) list.get(0);
    } else {
      StringBuilder stringBuilder = new StringBuilder();
      boolean first = true;
      for (Object value : list) {
        if (!first) {
          stringBuilder.append(", ");
        }
        stringBuilder.append((String) value);
        first = false;
      }
      return stringBuilder.toString();
    }
  }

  @Override
  public final String commandName() {
    return "http.requestCall";
  }

  @Override
  public final void execute(WelsaNix ecoStore, Object[] arguments) throws Exception {

    // The first argument is the key that receives the result, and the second is the key of the
    // request options.
    PathKey returnPathKey = (PathKey) arguments[0];
    PathKey optionsPathKey = (PathKey) arguments[1];

    Map options = (Map) ecoStore.getByKey(optionsPathKey);
    String urlString = (String) options.get("url");
    String method = (String) options.get("method");
    Map headers = (Map) options.get("requestHeaders");
    InputStream inputStream = (InputStream) options.get("requestBody");

    // A malformed URL throws here, before the try block, so the exception reaches the caller.
    URL url = new URL(urlString);
    String protocol = url.getProtocol();
    HttpURLConnection http = null;

    HashMap result = new HashMap();

    try {

      // Any other protocol throws a plain Exception, which none of the specific catches below
      // handle, so it also propagates.
      if (protocol.equals("http")) {
        http = (HttpURLConnection) url.openConnection();
      } else if (protocol.equals("https")) {
        http = (HttpsURLConnection) url.openConnection();
      } else {
        throw new Exception("Unknown protocol");
      }

      http.setRequestMethod(method);
      http.setRequestProperty("User-Agent", "CloudRailSI/Android");

      // POST and PUT without a user given content type get an empty one
      if (((method.equals("POST")) || (method.equals("PUT"))) && (headers == null || (!headers.containsKey("Content-Type") && !headers.containsKey("content-type")))) {
        http.setRequestProperty("Content-Type", "");
      }

      // Check if we have some body, and whether the user wants chunked
      // streaming
      if (inputStream != null) {
        // A caller-given Content-Length switches to fixed-length streaming, and a non-numeric
        // value makes parseInt throw. Without one the body is chunked, and a chunk length of 0
        // lets HttpURLConnection pick its default size.
        if (headers != null && (headers.containsKey("Content-Length") || headers.containsKey("content-length"))) {
          String length = (String) (headers.containsKey("Content-Length") ? headers.get("Content-Length") : headers.get("content-length"));
          int lengthNum = Integer.parseInt(length);
          http.setFixedLengthStreamingMode(lengthNum);
        } else {
          http.setChunkedStreamingMode(0);
        }
      }
      // Without a body, POST and PUT send an empty fixed-length one
      else if (method.equals("PUT") || method.equals("POST")) {
        // An empty stream makes the write step below run, so setDoOutput is set for POST and PUT
        // even without a body.
        inputStream = new ByteArrayInputStream(new byte[0]);
        http.setFixedLengthStreamingMode(0);
      }

      if (headers != null) {
        Iterator it = headers.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry pairs = (Map.Entry) it.next();
          http.addRequestProperty((String) pairs.getKey(), (String) pairs.getValue());
        }
      }

      // Write body
      if (inputStream != null) {

        // Reads go through a buffer unless the stream is already a BufferedInputStream.
        if (!(inputStream instanceof BufferedInputStream)) {
          inputStream = new BufferedInputStream(inputStream);
        }

        http.setDoOutput(true);

        OutputStream outputStream = http.getOutputStream();

        // The body is copied in blocks of up to 1 MiB (1048576 bytes).
        int bufferSize = 1024 * 1024;
        byte[] buffer = new byte[bufferSize];
        int length = 0;
        try {
          while ((length = inputStream.read(buffer, 0, bufferSize)) != -1) {
            outputStream.write(buffer, 0, length);
          }
        } finally {
          // The request body stream is closed even if a write fails.
          inputStream.close();
        }
      }

      InputStream resultInputStream = null;

      try {
        // getInputStream throws an IOException for error statuses, and the error stream, which may
        // be null, is then used as the response body.
        resultInputStream = new BufferedInputStream(http.getInputStream());
      } catch (IOException e) {
        resultInputStream = http.getErrorStream();
      }

      try {
        // Build response headers
        HashMap responseHeaders = new HashMap();
        // HttpURLConnection reports the status line under a null key, which the HashMap accepts.
        Map<String, List<String>> headerFields = http.getHeaderFields();

        Iterator it = headerFields.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry pairs = (Map.Entry) it.next();
          responseHeaders.put(pairs.getKey(), joinValues((List) pairs.getValue()));

        }

        result.put("code", http.getResponseCode());
        result.put("message", http.getResponseMessage());
        result.put("responseBody", resultInputStream);

        result.put("responseHeaders", responseHeaders);


      } catch (ConnectException e) {
        ErrorResult errorResult = new ErrorResult(e.getMessage());
        ecoStore.setValue(errorResult);
      } catch (SSLHandshakeException e) {
        ErrorResult errorResult = new ErrorResult(e.getMessage());
        ecoStore.setValue(errorResult);
      } catch (UnknownHostException ex) {
        ErrorResult errorResult = new ErrorResult(ex.getMessage());
        ecoStore.setValue(errorResult);
      }

    } catch (ConnectException e) {
      ErrorResult errorResult = new ErrorResult(e.getMessage());
      ecoStore.setValue(errorResult);
    } catch (SSLHandshakeException e) {
      ErrorResult errorResult = new ErrorResult(e.getMessage());
      ecoStore.setValue(errorResult);
    } catch (UnknownHostException ex) {
      ErrorResult errorResult = new ErrorResult(ex.getMessage());
      ecoStore.setValue(errorResult);
    }

    // This runs after every caught failure, so the key then holds a map that may be empty or
    // partly filled.
    ecoStore.setByKey(returnPathKey, result);

  }
}
