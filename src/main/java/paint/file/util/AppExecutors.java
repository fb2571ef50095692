/*
 * Gives the app one shared three-thread background pool and a way to run work on the main thread.
 */
package paint.file.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A background pool and the main thread.
 */
public class AppExecutors {
    /**
     * Fixed at three threads, so a fourth queued task waits until one of the three finishes.
     */
    public static final Executor background = Executors.newFixedThreadPool(3);

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Runs the Runnable on the main thread: at once when already there, else posted. */
    public static void post(Runnable runnable) {
        // Running inline when already on the main thread keeps the work in call order, where
        // posting would push it behind queued messages.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
