package json.container;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * The map that JsonParser makes for a JSON object when no ContainerFactory gives one, and the
 * writer of JSON text.
 */
public final class DefaultObjectContainer extends java.util.HashMap {

  /**
   * @return this object as JSON text.
   */
  public String toJSONString() {
    StringWriter out = new StringWriter();
    try {
      writeJSONString(this, out);
    } catch (IOException e) {
      // a StringWriter does not throw
    }
    return out.toString();
  }

  /**
   * Writes a value as JSON text: a Map as an object, a Collection as an array, a Number or Boolean
   * as it is (a number that is not finite as null), null as null and anything else as a string.
   */
  public static void writeJSONString(Object value, Writer out) throws IOException {
    if (value == null
        || (value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite()))
        || (value instanceof Float && (((Float) value).isNaN() || ((Float) value).isInfinite()))) {
      out.write("null");
    } else if (value instanceof Number || value instanceof Boolean) {
      out.write(value.toString());
    } else if (value instanceof Map) {
      out.write('{');
      boolean first = true;
      for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();) {
        Map.Entry e = (Map.Entry) it.next();
        if (!first) {
          out.write(',');
        }
        first = false;
        writeString(String.valueOf(e.getKey()), out);
        out.write(':');
        writeJSONString(e.getValue(), out);
      }
      out.write('}');
    } else if (value instanceof Collection) {
      out.write('[');
      boolean first = true;
      for (Iterator it = ((Collection) value).iterator(); it.hasNext();) {
        if (!first) {
          out.write(',');
        }
        first = false;
        writeJSONString(it.next(), out);
      }
      out.write(']');
    } else {
      writeString(value.toString(), out);
    }
  }

  private static void writeString(String s, Writer out) throws IOException {
    out.write('"');
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '"': out.write("\\\""); break;
      case '\\': out.write("\\\\"); break;
      case '\b': out.write("\\b"); break;
      case '\f': out.write("\\f"); break;
      case '\n': out.write("\\n"); break;
      case '\r': out.write("\\r"); break;
      case '\t': out.write("\\t"); break;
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
