/*
 * Reads characters one at a time from the Reader given to setReader and groups them into tokens;
 * nextToken skips whitespace and dispatches on the first character to readString, readNumber or
 * readLiteral. A one-character pushback slot lets readNumber return the character that ended the
 * number, and position counts only characters actually taken from the reader.
 */
package json;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits JSON text into tokens for JsonParser. Strings become String, integers Long, other numbers
 * Double, true and false Boolean, and null a value token holding null.
 */
final class Lexer {

  private Reader reader;
  private int position;
  /**
   * -2 marks the slot empty, because -1 is the end-of-input value a pushed-back read may
   * legitimately hold.
   */
  private int pushedBack = -2;

  /**
   * Must be called before nextToken; it also clears the count and any character pushed back from
   * an earlier input.
   */
  void setReader(Reader reader) {
    this.reader = reader;
    position = 0;
    pushedBack = -2;
  }

  /**
   * @return the number of characters read so far.
   */
  int position() {
    return position;
  }

  /**
   * A pushed-back character is returned without counting it again, since it was counted when first
   * read; end of input is never counted.
   */
  private int read() throws IOException {
    if (pushedBack != -2) {
      int c = pushedBack;
      pushedBack = -2;
      return c;
    }
    int c = reader.read();
    if (c >= 0) {
      position++;
    }
    return c;
  }

  /**
   * @return the next token, or null at the end of the input.
   */
  Token nextToken() throws IOException, JsonParseException {
    int c = read();
    while (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f') {
      c = read();
    }
    switch (c) {
    case -1:
      return null;
    case '{':
      return new Token(1, null);
    case '}':
      return new Token(2, null);
    case '[':
      return new Token(3, null);
    case ']':
      return new Token(4, null);
    case ',':
      return new Token(5, null);
    case ':':
      return new Token(6, null);
    case '"':
      return new Token(0, readString());
    default:
      // The leading '-' or digit is passed on because it has already been consumed.
      if (c == '-' || (c >= '0' && c <= '9')) {
        return new Token(0, readNumber(c));
      }
      // Only the first letter picks the literal; readLiteral checks the rest.
      if (c == 't' || c == 'f' || c == 'n') {
        return new Token(0, readLiteral(c));
      }
      // Any other first character fails with error type 0 at the count so far.
      throw new JsonParseException(position, 0, Character.valueOf((char) c));
    }
  }

  /**
   * Called after the opening quote and returns at the closing one; characters other than backslash
   * are appended unchanged, so a raw newline inside a string is accepted.
   */
  private String readString() throws IOException, JsonParseException {
    StringBuilder sb = new StringBuilder();
    for (;;) {
      int c = read();
      if (c < 0) {
        throw new JsonParseException(position, 0, "end of input in a string");
      }
      if (c == '"') {
        return sb.toString();
      }
      if (c != '\\') {
        sb.append((char) c);
        continue;
      }
      c = read();
      switch (c) {
      case '"': case '\\': case '/': sb.append((char) c); break;
      case 'b': sb.append('\b'); break;
      case 'f': sb.append('\f'); break;
      case 'n': sb.append('\n'); break;
      case 'r': sb.append('\r'); break;
      case 't': sb.append('\t'); break;
      case 'u':
        int code = 0;
        for (int i = 0; i < 4; i++) {
          int digit = Character.digit(read(), 16);
          if (digit < 0) {
            throw new JsonParseException(position, 0, "bad \\u escape");
          }
          code = code * 16 + digit;
        }
        sb.append((char) code);
        break;
      default:
        throw new JsonParseException(position, 0, Character.valueOf((char) c));
      }
    }
  }

  private Object readNumber(int first) throws IOException, JsonParseException {
    StringBuilder sb = new StringBuilder();
    boolean integer = true;
    int c = first;
    // Every character that may appear in a number is collected, even repeated signs, so a sequence
    // such as "1-2" is rejected only by the conversion below.
    while (c == '-' || c == '+' || c == '.' || c == 'e' || c == 'E' || (c >= '0' && c <= '9')) {
      // A '.' or exponent marker makes a Double, e.g. "12" gives Long 12 and "1e3" Double 1000.0.
      if (c == '.' || c == 'e' || c == 'E') {
        integer = false;
      }
      sb.append((char) c);
      c = read();
    }
    // The character that ended the number belongs to the next token, so it is kept for the next
    // read; at end of input -1 is kept and the next call returns null.
    pushedBack = c;
    try {
      if (integer) {
        return Long.valueOf(sb.toString());
      }
      return Double.valueOf(sb.toString());
    } catch (NumberFormatException e) {
      throw new JsonParseException(position, 0, sb.toString());
    }
  }

  private Object readLiteral(int first) throws IOException, JsonParseException {
    String word = first == 't' ? "true" : first == 'f' ? "false" : "null";
    // The first letter is already consumed, so checking starts at index 1; a mismatch, including
    // end of input, fails at the differing character.
    for (int i = 1; i < word.length(); i++) {
      int c = read();
      if (c != word.charAt(i)) {
        throw new JsonParseException(position, 0, Character.valueOf((char) c));
      }
    }
    // null becomes a value token holding null, distinct from the null nextToken returns only at
    // end of input.
    return first == 'n' ? null : Boolean.valueOf(first == 't');
  }
}
