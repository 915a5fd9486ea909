/*
 * Keeps a static list of the process's Activities, ordered by their most recent creation or
 * resume, so code that has no Activity of its own can find one. register installs one lifecycle
 * callback per Application. Created and resumed events move an Activity to the end of the list,
 * and destroyed events remove it. getTopActivity scans from the end, skipping Activities that are
 * finishing or destroyed. All access to the list is guarded by the class lock.
 */
package binding;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录游戏的 Activity，最新的存活 Activity 为顶部
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * The list is shared by all instances; its last element is the Activity most recently created
     * or resumed.
     */
    private static final List<Activity> activities = new ArrayList<>();
    private static Application application;

    /**
     * Registers the tracker once per application; the given context counts at once when it is an
     * Activity.
     */
    public static synchronized void register(Context context) {
        Application app = (Application) context.getApplicationContext();
        // The check compares by identity, so repeated calls with the same application register
        // only one callback; a different application clears the list first.
        if (application != app) {
            activities.clear();
            app.registerActivityLifecycleCallbacks(new ActivityTracker());
            application = app;
        }
        if (context instanceof Activity) {
            // The calling Activity is added at once because it existed before the callback did,
            // and would otherwise only appear on its next resume.
            moveToTop((Activity) context);
        }
    }

    public static synchronized Activity getTopActivity() {
        // Returns null when the list is empty or when every Activity in it is finishing or
        // destroyed.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    public static Activity getCurrentActivity() {
        return getTopActivity();
    }

    private static synchronized void moveToTop(Activity activity) {
        // Removing the Activity before adding it keeps each one in the list at most once.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        moveToTop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        moveToTop(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (ActivityTracker.class) {
            activities.remove(activity);
        }
    }
}
