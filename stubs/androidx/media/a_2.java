package androidx.media;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

/**
 * Stands in for a shrinker-made JSON writer that the build tool left in this library package under
 * the name a_2. StringifyCommand hands it the values of the script interpreter: maps, lists,
 * strings, numbers, booleans and null.
 */
public final class a_2 {

    /**
     * Maps become objects and collections arrays; numbers that are not finite become null, and any
     * other value is written as the JSON string of its text.
     */
    public static void f(Object value, Writer out) throws IOException {
        if (value == null) {
            out.write("null");
        } else if (value instanceof Map) {
            out.write('{');
            boolean first = true;
            for (Map.Entry entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    out.write(',');
                }
                first = false;
                string(String.valueOf(entry.getKey()), out);
                out.write(':');
                f(entry.getValue(), out);
            }
            out.write('}');
        } else if (value instanceof Collection) {
            out.write('[');
            boolean first = true;
            for (Object element : (Collection<?>) value) {
                if (!first) {
                    out.write(',');
                }
                first = false;
                f(element, out);
            }
            out.write(']');
        } else if (value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite())
                || value instanceof Float && (((Float) value).isNaN() || ((Float) value).isInfinite())) {
            out.write("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            out.write(value.toString());
        } else {
            string(value.toString(), out);
        }
    }

    private static void string(String s, Writer out) throws IOException {
        out.write('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': out.write("\\\""); break;
                case '\\': out.write("\\\\"); break;
                case '\n': out.write("\\n"); break;
                case '\r': out.write("\\r"); break;
                case '\t': out.write("\\t"); break;
                case '\b': out.write("\\b"); break;
                case '\f': out.write("\\f"); break;
                default:
                    if (c < 0x20) {
                        out.write(String.format("\\u%04x", (int) c));
                    } else {
                        out.write(c);
                    }
            }
        }
        out.write('"');
    }
}
