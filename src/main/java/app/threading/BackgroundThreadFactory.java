package app.threading;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the worker threads of a BackgroundRegistry pool, numbered in creation order, e.g.
 * "background_1".
 */
final class BackgroundThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public final Thread newThread(Runnable task) {
        Thread thread = new Thread(task);
        thread.setName("background_" + count.incrementAndGet());
        return thread;
    }
}
