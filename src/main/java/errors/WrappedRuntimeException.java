/*
 * Unchecked exception that carries only a message, which it passes straight to RuntimeException.
 */
package errors;

public final class WrappedRuntimeException extends RuntimeException {
  public WrappedRuntimeException(String message) {
    super(message);
  }
}
