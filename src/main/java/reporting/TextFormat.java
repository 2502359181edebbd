package reporting;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * One crash report, kept as a small JSON file: when the crash happened and its stack trace. A
 * report without either is not valid. Reports sort newest first.
 */
public final class TextFormat {
    private final File file;
    private final long timestamp;
    private final String callstack;

    TextFormat(File file, long timestamp, String callstack) {
        this.file = file;
        this.timestamp = timestamp;
        this.callstack = callstack;
    }

    public final boolean isValid() {
        return timestamp > 0 && callstack != null;
    }

    /**
     * Called once the report has been delivered; its file is deleted so it is not sent again.
     */
    public final void send() {
        file.delete();
    }

    public final int compareTo(TextFormat other) {
        return Long.compare(other.timestamp, timestamp);
    }

    /**
     * Errors are ignored: a report that cannot be written is lost.
     */
    public final void save() {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(toString());
        } catch (IOException e) {
        }
    }

    /**
     * The JSON text of the report, e.g. {"timestamp":1700000000000,"callstack":"..."}.
     */
    @Override
    public final String toString() {
        try {
            return new JSONObject().put("timestamp", timestamp).put("callstack", callstack).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
