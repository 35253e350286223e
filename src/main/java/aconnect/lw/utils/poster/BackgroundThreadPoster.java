package aconnect.lw.utils.poster;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs posted work off the main thread, on a shared pool of background threads.
 */
public class BackgroundThreadPoster {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public void post(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
