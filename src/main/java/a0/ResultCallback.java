package a0;

/**
 * Receives the result of a background call on the thread that asked for it.
 */
public interface ResultCallback {
    void onResult(Object result);
}
