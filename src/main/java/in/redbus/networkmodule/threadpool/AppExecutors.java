/*
 * A single instance is created when the class loads, and its three executors are shared by every
 * caller for the life of the process.
 */
package in.redbus.networkmodule.threadpool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * The module's threads: a pool for response work, the main thread for listeners, and a scheduler
 * for delayed retries.
 */
public class AppExecutors {

    private static final AppExecutors INSTANCE = new AppExecutors();

    private final Executor networkIO;
    private final Executor mainThread;
    private final ScheduledExecutorService schedularThread;

    private AppExecutors() {
        // Daemon threads do not keep the JVM alive; every thread here has the same name.
        ThreadFactory daemon = runnable -> {
            Thread thread = new Thread(runnable, "networkmodule");
            thread.setDaemon(true);
            return thread;
        };
        // At most three response tasks run at once; any further tasks wait in the queue.
        networkIO = Executors.newFixedThreadPool(3, daemon);
        // One thread, so delayed tasks run one at a time.
        schedularThread = Executors.newSingleThreadScheduledExecutor(daemon);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each task is posted to the main looper and runs on the UI thread in the order it was
        // submitted.
        mainThread = mainHandler::post;
    }

    public static AppExecutors get() {
        return INSTANCE;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }

    public ScheduledExecutorService schedularThread() {
        return schedularThread;
    }
}
