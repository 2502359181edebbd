package errors;

/**
 * The error a service call ends with, kept as the interpreter's result. The code is the error's
 * category (1 illegal argument, 2 authentication, 3 service unavailable, 4 not found, 5 rate
 * limit); a failed connection has none (0).
 */
public final class ErrorResult {

    private final String message;
    private final int code;

    public ErrorResult(String message) {
        this.message = message;
        this.code = 0;
    }

    public final int getCode() {
        return code;
    }

    @Override
    public final String toString() {
        return message;
    }
}
