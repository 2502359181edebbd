/*
 * An unchecked exception carrying nothing but the message it is given.
 */
package errors;

public final class AuthenticationException extends RuntimeException {
  public AuthenticationException(String message) {
    super(message);
  }
}
