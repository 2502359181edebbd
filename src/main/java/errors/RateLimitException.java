/*
 * An unchecked exception holding just the message passed to its constructor.
 */
package errors;

public final class RateLimitException extends RuntimeException {
  public RateLimitException(String message) {
    super(message);
  }
}
