/*
 * Posts tasks to a Handler bound to the main looper, either at once or after a delay in
 * milliseconds, so they run on the main thread.
 */
package binding;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程执行任务
 */
public class DelayedTaskRunner {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        handler.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
