/*
 * Shows an optional promo image dialog and a toast, both driven by a server-side binding config,
 * with launch counters in prefs that delay or cap them. getBindingConfig first runs the game
 * update check and only on its 199 result calls requestBindingConfig, which registers a
 * package-change receiver and fetches the config. Most promo paths skip both prompts when either
 * of the two checked companion packages is installed and the config does not require install.
 * mAdDialog is shared by the response handler, the delayed task, the receiver and the
 * dismiss/isShowing helpers.
 */
package com.example.swbindingsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import binding.ActivityTracker;
import binding.AppInstallChecker;
import binding.DelayedTaskRunner;
import binding.DialogFactory;
import binding.HttpCallback;
import binding.PrefsHelper;

import com.example.swbindingsdk.bean.ServiceInterface;
import com.example.swbindingsdk.bean.SwIntroductionBean;
import com.example.swbindingsdk.http.OkhttpRequestUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class SwBindingManager {
    /**
     * Set lazily by getInstance; the field is public and not volatile.
     */
    public static SwBindingManager sSwBindingManager;
    private Dialog mAdDialog;

    public static SwBindingManager getInstance() {
        if (sSwBindingManager == null) {
            synchronized (SwBindingManager.class) {
                if (sSwBindingManager == null) {
                    sSwBindingManager = new SwBindingManager();
                }
            }
        }
        return sSwBindingManager;
    }

    /**
     * SwGameUpdateManager reports 199 only when it shows no update dialog, so the binding config
     * is requested only then.
     */
    public void getBindingConfig() {
        SwGameUpdateManager.getInstance().update(SwAuthBindingManager.getInstance().getResHostContext(), (msg,code)->{
            if(code==199)
            requestBindingConfig();
        });
    }

    private void requestBindingConfig() {
        Context context = SwAuthBindingManager.getInstance().getResHostContext();
        // The receiver is registered before the request, so a companion install that finishes
        // while the ad dialog is up can close it.
        registerReceiver(context);
        Type type = new TypeToken<SwIntroductionBean>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        // game_id is sent only when it is non-zero.
        if (SwAuthBindingManager.getInstance().getGameId()!=0)
            map.put("game_id", SwAuthBindingManager.getInstance().getGameId());
        OkhttpRequestUtil.get(context, ServiceInterface.getBindingConfig, map, new HttpCallback<SwIntroductionBean>(context, type) {


            @Override
            public void onError(int errorCode, String msg) {
                //只要网络出错就直接显示一次
                if (!AppInstallChecker.isNetworkAvailable(context)) {
                    if (mAdDialog != null) {
                        mAdDialog.show();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }

            // Shows the ad when the config sets is_need_install to 1, or when neither companion
            // package is installed and the image URL is non-empty.
            private void showAdDialogIfNeeded(SwIntroductionBean response, Activity topActivity) {
                if (response.getAd_image().getIs_need_install() == 1 || (!AppInstallChecker.isAppInstalled("com.shanwan.virtual") && !AppInstallChecker.isAppInstalled("com.shanwan.gamestore") && response.getAd_image() != null && !TextUtils.isEmpty(response.getAd_image().getImg()))) {
                    mAdDialog = DialogFactory.showAdDialog(topActivity, response.getAd_image());
                }
            }

            @Override
            public void onSuccess(SwIntroductionBean response, int id) {
                Log.i("SwGameUpdateManager","-----respose:"+ response.toString());
                Activity topActivity = ActivityTracker.getTopActivity();
                if (response.getAd_image() != null) {
                    // This return also skips the toast block below.
                    if (response.getAd_image().getIs_need_install() == 0 && (AppInstallChecker.isAppInstalled("com.shanwan.virtual") || AppInstallChecker.isAppInstalled("com.shanwan.gamestore")))
                        return;
                    int duration_minute = response.getAd_image().getDuration_minute();
                    // ad_count counts launches until start_num is reached. For example, start_num
                    // 3 increments 0 to 1 and 1 to 2 on the first two calls, and the third call
                    // (count 2) shows the ad. Once the threshold is reached the count stops
                    // growing.
                    int ad_count = PrefsHelper.getInstance().getInt("ad_count");
                    int start_num = response.getAd_image().getStart_num();
                    // A positive duration reuses an existing dialog, or schedules one after
                    // duration_minute * 60 * 1000 ms; for example, 5 gives 300000 ms.
                    if (duration_minute > 0) {
                        if (ad_count >= (start_num - 1)) {
                            if (mAdDialog != null) {
                                mAdDialog.show();
                            } else {//没有弹框也请求成功了，连续一次之后开启一个倒计时去显示弹框
                                DelayedTaskRunner.postDelayed(() -> {
                                    showAdDialogIfNeeded(response, topActivity);
                                }, duration_minute * 60 * 1000);
                            }
                        } else {
                            PrefsHelper.getInstance().putInt("ad_count", ad_count + 1);
                        }
                    } else if (duration_minute == 0) {
                        if (ad_count >= (start_num - 1)) {
                            if (response.getAd_image().getIs_need_install() == 1 || (!AppInstallChecker.isAppInstalled("com.shanwan.virtual") && !AppInstallChecker.isAppInstalled("com.shanwan.gamestore") && response.getAd_image() != null && !TextUtils.isEmpty(response.getAd_image().getImg()))) {
                                mAdDialog = DialogFactory.showAdDialog(topActivity, response.getAd_image());
                            }
                        } else {
                            PrefsHelper.getInstance().putInt("ad_count", ad_count + 1);
                        }
                    }
                }

                if (response.getToast() != null && !TextUtils.isEmpty(response.getToast().getToast_content())) {
                    if (response.getToast().getIs_need_install() == 0 && (AppInstallChecker.isAppInstalled("com.shanwan.virtual") || AppInstallChecker.isAppInstalled("com.shanwan.gamestore")))
                        return;
                    int toast_count = PrefsHelper.getInstance().getInt("toast_count");
                    int num = response.getToast().getNum();
                    // num 0 shows the toast on every call. Otherwise toast_count caps it; for
                    // example, num 2 shows it on the first two calls only.
                    if (num == 0) {//0无限次
                        Toast.makeText(context.getApplicationContext(), response.getToast().getToast_content(), Toast.LENGTH_SHORT).show();
                    } else {
                        if (toast_count < num) {
                            Toast.makeText(context.getApplicationContext(), response.getToast().getToast_content(), Toast.LENGTH_SHORT).show();
                            PrefsHelper.getInstance().putInt("toast_count", toast_count + 1);
                        }
                    }

                }
            }
        });
    }

    public void dismissDialog() {
        if (mAdDialog != null) {
            mAdDialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        return mAdDialog != null && mAdDialog.isShowing();
    }

    /**
     * Listens for package added, replaced and removed, but acts only on added and removed.
     */
    private void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getData() == null) {
                    return;
                }
                String packageName = intent.getData().getSchemeSpecificPart();
                if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, intent.getAction()) || TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, intent.getAction())) {
                    // A known companion package name closes a visible ad dialog; when the name is
                    // empty it falls back to checking whether either companion package is
                    // installed now.
                    if (!TextUtils.isEmpty(packageName)) {
                        if (("com.shanwan.virtual".equals(packageName) || "com.shanwan.gamestore".equals(packageName)) && mAdDialog != null && mAdDialog.isShowing()) {
                            mAdDialog.dismiss();
                        }
                    } else {
                        if ((AppInstallChecker.isAppInstalled("com.shanwan.virtual") || AppInstallChecker.isAppInstalled("com.shanwan.gamestore")) && mAdDialog != null && mAdDialog.isShowing()) {
                            mAdDialog.dismiss();
                        }
                    }
                }
            }
        }, intentFilter);
    }
}
