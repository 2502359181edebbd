package app.barcode;

/**
 * Thrown when encoding of a barcode fails.
 *
 */
public final class WriterException extends Exception {

    /**
     * The constructors mirror Exception's: no arguments, a message, or a wrapped cause.
     */
    public WriterException() {
        super();
    }

    public WriterException(String message) {
        super(message);
    }

    public WriterException(Throwable cause) {
        super(cause);
    }

}
