package concurrent;

import a0.ResultCallback;

/**
 * Hands one result to its callback; ResultPoster posts it to the caller's thread.
 */
final class ResultRunnable implements Runnable {
    private final ResultCallback callback;
    private final Object result;

    ResultRunnable(ResultCallback callback, Object result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        callback.onResult(result);
    }
}
