/*
 * Holds a fixed pool of four worker threads made by BackgroundThreadFactory, created once when the
 * registry is constructed.
 */
package app.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundRegistry extends BaseRegistry {

    private final Object lock = new Object();
    private final ExecutorService executor;

    public BackgroundRegistry() {
        executor = Executors.newFixedThreadPool(4, new BackgroundThreadFactory());
    }

}
