/*
 * Holds the host game's settings and starts one of several flows by mode: 1 runs auth once an OAID
 * fetch succeeds, 2 fetches the binding config, and 3 runs auth with the shared
 * IS_AUTH_AND_BINDING flag set. init first waits for an install check, retrying every two seconds,
 * then sets up preferences, the lifecycle listener and the activity tracker. After a further
 * two-second delay it builds the shared HTTP client and starts the flow. The lifecycle listener
 * closes any auth, binding or update dialog on resume or destroy and restarts the flow for the
 * stored mode. loadPlugin builds a class loader over an APK and wraps it in a context.
 */
package com.example.swbindingsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import binding.ActivityTracker;
import binding.AppInstallChecker;
import binding.DelayedTaskRunner;
import binding.HttpClientHolder;
import binding.NativeLibExtractor;
import binding.OaidHelper;
import binding.PluginContextWrapper;
import binding.PrefsHelper;
import binding.SslConfigFactory;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public class SwAuthBindingManager {
    /**
     * Static so other managers can read it; init resets it to false each time, and only the
     * delayed mode 3 branch sets it true.
     */
    public static boolean IS_AUTH_AND_BINDING = false;
    public static final String SwPackageName = "com.shanwan.virtual";
    public static final String SwPackageName2 = "com.shanwan.gamestore";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SwAuthBindingManager sSwAuthBindingManager = null;
    private String appId;
    private int gameId;
    private Context mHostApplication;
    private Context mHostContext;
    private Activity mActivity;
    private Context registeredApplication;
    /**
     * Set in onActivityDestroyed when any dialog was dismissed there, and cleared at the end of
     * that same callback.
     */
    private boolean isDialogErrorDismiss;
    /**
     * Selects the flow in init and in both restart paths: 1 and 3 call SwAuthManager init, 2
     * fetches binding config, and any other value starts nothing.
     */
    private int mode;

    /**
     * Native libraries are extracted before the class loader is created so its library directory
     * already holds them; the parent loader is this class's loader, and any exception is printed
     * and yields null.
     */
    private Context loadPlugin(Context hostContext, File apkPath) {
        try {
            File dexOutDir = hostContext.getDir("dex", Context.MODE_PRIVATE);
            File libDir = hostContext.getDir("lib", Context.MODE_PRIVATE);
            NativeLibExtractor.extractNativeLibs(apkPath, libDir);

            DexClassLoader classLoader = new DexClassLoader(apkPath.getAbsolutePath(),
                    dexOutDir.getAbsolutePath(), libDir.getAbsolutePath(),
                    getClass().getClassLoader());

            return new PluginContextWrapper(
                    ActivityTracker.getCurrentActivity(),
                    apkPath,
                    classLoader
            );
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static SwAuthBindingManager getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two racing threads from each creating one.
        if (sSwAuthBindingManager == null) {
            synchronized (SwAuthBindingManager.class) {
                if (sSwAuthBindingManager == null) {
                    sSwAuthBindingManager = new SwAuthBindingManager();
                }
            }
        }
        return sSwAuthBindingManager;
    }

    /**
     * The cast needs an Application. init passes getApplicationContext() for that reason. The
     * listener is registered once per application, however often init runs.
     */
    private void registerActivity(Context context) {
        // Identity comparison, so passing the same application object again adds no second
        // listener.
        if (registeredApplication == context) {
            return;
        }
        registeredApplication = context;
        ((Application)context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Runs only while at least one dialog is showing, then dismisses all three and
                // restarts the current mode's flow; unlike the destroy path it leaves
                // isDialogErrorDismiss untouched.
                if (SwAuthManager.getInstance().isDialogShowing() || SwBindingManager.getInstance().isDialogShowing()
                        || SwGameUpdateManager.getInstance().isDialogShowing()) {
                    SwAuthManager.getInstance().dismissDialog();
                    SwBindingManager.getInstance().dismissDialog();
                    SwGameUpdateManager.getInstance().dismissDialog();
                    if (mode == 1) {
                        SwAuthManager.getInstance().init();
                    } else if (mode == 2) {
                        SwBindingManager.getInstance().getBindingConfig();
                    } else if (mode == 3) {
                        SwAuthManager.getInstance().init();
                    }
                }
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
                // Each check sets the flag on its own, so closing any single dialog is enough to
                // trigger the restart below.
                if (SwAuthManager.getInstance().isDialogShowing()) {
                    SwAuthManager.getInstance().dismissDialog();
                    isDialogErrorDismiss = true;
                }
                if (SwBindingManager.getInstance().isDialogShowing()) {
                    SwBindingManager.getInstance().dismissDialog();
                    isDialogErrorDismiss = true;
                }
                if (SwGameUpdateManager.getInstance().isDialogShowing()) {
                    SwGameUpdateManager.getInstance().dismissDialog();
                    isDialogErrorDismiss = true;
                }
                // The flow restarts only while an activity is tracked. The flag is cleared either
                // way, so a later destroy with no dialog showing restarts nothing.
                if (isDialogErrorDismiss && ActivityTracker.getCurrentActivity() != null) {
                    if (mode == 1) {
                        SwAuthManager.getInstance().init();
                    } else if(mode == 2) {
                        SwBindingManager.getInstance().getBindingConfig();
                    } else if (mode == 3) {
                        SwAuthManager.getInstance().init();
                    }
                }
                isDialogErrorDismiss = false;
            }
        });
    }

    public String getAppId() {
        return appId;
    }

    public int getGameId() {
        return gameId;
    }

    public Context getHostApplication() {
        return mHostApplication;
    }

    public Context getResHostContext() {
        return mHostContext;
    }

    public void init(int mode, int gameId, Context context) {
        init(mode, gameId, context, "");
    }

    public void init(int mode, int gameId, Context context, String appId) {
        // A null context returns before any field changes, so earlier settings stay in place.
        if (context == null) {
            return;
        }
        this.mode = mode;
        this.gameId = gameId;
        this.appId = appId;
        this.mHostContext = context;
        // The given context is kept for resource lookups, while its application context is kept
        // separately as the host application.
        this.mHostApplication = context.getApplicationContext();
        // Reset before the install check, so an init that is waiting for a retry, or any mode
        // other than 3, leaves it false.
        IS_AUTH_AND_BINDING = false;

        if (!AppInstallChecker.isAppInstalled(context)) {
            // Retry initialisation after a delay
            DelayedTaskRunner.postDelayed(() -> {
                // The retry keeps the given appId. It retries every 2000 ms with no limit until the
                // check passes.
                init(this.mode, this.gameId, this.mHostContext, this.appId);
            }, 2000);
            return;
        }

        // Preferences and listeners are set up only once the install check has passed, so a
        // delayed retry is what reaches these lines.
        PrefsHelper.preferences = context.getSharedPreferences("sw", Context.MODE_PRIVATE);
        // The application context is passed because registerActivity casts it to Application.
        registerActivity(context.getApplicationContext());
        ActivityTracker.register(context);

        // This second delay is also 2000 ms; an exception while building the client or starting
        // the flow is printed and the flow does not start.
        DelayedTaskRunner.postDelayed(() -> {
            try {
                SslConfigFactory.SslParams sslParams = SslConfigFactory.createSslParams(null, null, null);
                HttpClientHolder.setClient(new OkHttpClient.Builder()
                        .connectTimeout(15000, TimeUnit.MILLISECONDS)
                        .readTimeout(15000, TimeUnit.MILLISECONDS)
                        .sslSocketFactory(sslParams.sslSocketFactory, sslParams.trustManager)
                        .hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession sslSession) {
                                // Hostname checks are handed to the platform's default HTTPS
                                // verifier.
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                            }
                        })
                        .build());

                if (mode == 1) {
                    // Auth starts only when the callback reports error code 200; any other code
                    // leaves the flow unstarted until a lifecycle restart.
                    OaidHelper.fetchOaid(context, (oaid, errorCode) -> {
                        if (errorCode == 200) {
                            SwAuthManager.getInstance().init();
                        }
                    });
                } else if (mode == 2) {
                    SwBindingManager.getInstance().getBindingConfig();
                } else if (mode == 3) {
                    // The flag is set before the OAID fetch, so it is already true when
                    // SwAuthManager init runs.
                    IS_AUTH_AND_BINDING = true;
                    OaidHelper.fetchOaid(context, (oaid, errorCode) -> {
                        if (errorCode == 200) {
                            SwAuthManager.getInstance().init();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 2000);
    }

    /**
     * True only for a non-null, non-empty appId; the three-argument init passes an empty string,
     * which makes this false.
     */
    public boolean isAdSdkAuth() {
        return !TextUtils.isEmpty(appId);
    }
}
