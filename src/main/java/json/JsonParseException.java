package json;

/**
 * Thrown for JSON text that does not parse. The error type is 0 for a character that starts no
 * token, 1 for a token in the wrong place and 2 for an exception while reading (the unexpected
 * object is then that exception).
 */
public final class JsonParseException extends Exception {

  private final int position;
  private final int errorType;
  private final Object unexpected;

  public JsonParseException(int position, int errorType, Object unexpected) {
    super(errorType == 2 && unexpected instanceof Throwable ? (Throwable) unexpected : null);
    this.position = position;
    this.errorType = errorType;
    this.unexpected = unexpected;
  }

  @Override
  public String getMessage() {
    switch (errorType) {
    case 0:
      return "Unexpected character (" + unexpected + ") at position " + position + ".";
    case 1:
      return "Unexpected token " + unexpected + " at position " + position + ".";
    default:
      return "Unexpected exception at position " + position + ": " + unexpected;
    }
  }
}
