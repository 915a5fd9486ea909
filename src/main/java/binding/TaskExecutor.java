/*
 * Chooses a task runner once, when the class loads. If android.os.Build can be loaded, tasks are
 * posted to the Android main thread; otherwise they run on a cached thread pool.
 */
package binding;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 任务执行
 */

 public class TaskExecutor {

    private static final TaskExecutor instance = createInstance();


    private static TaskExecutor createInstance() {
        try {
            // This only checks that the class exists, and its presence is taken to mean the code
            // is running on Android.
            Class.forName("android.os.Build");
            return new AndroidTaskExecutor();

        } catch (ClassNotFoundException e) {
            return new TaskExecutor();
        }
    }

    public static TaskExecutor getInstance() {
        OkHttpLogger.log(instance.getClass().toString());

        return instance;
    }

    public Executor newExecutor() {
        return Executors.newCachedThreadPool();
    }

    public void execute(Runnable task) {
        // A new executor is created on every call, so tasks share no pool or Handler instance.
        newExecutor().execute(task);
    }

    public static class AndroidTaskExecutor extends TaskExecutor {


        @Override
        public Executor newExecutor() {
            return new HandlerExecutor();
        }

        public static class HandlerExecutor implements Executor {
            private final Handler handler = new Handler(Looper.getMainLooper());
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        }
    }
}
