/*
 * Runs real-name verification for the host app and, for minors given a play-time limit, watches
 * online time over a WebSocket. init reads the birthday cached under "auth_info": if one is
 * present it re-checks the play rules with requestAddiction; if not, it goes through
 * quickAuthRequest and the ID-entry dialog, and the server's answer decides whether play
 * continues, time polling starts or an exit dialog appears. Every path that allows play ends in
 * authFlowEnd, which hands off to the binding or update manager. mDialog holds whichever dialog
 * was shown last. limitTime and addictionMessage are filled from server responses before
 * startWebSocket uses them.
 */
package com.example.swbindingsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import binding.AppInstallChecker;
import binding.DelayedTaskRunner;
import binding.DialogFactory;
import binding.HostConfig;
import binding.HttpCallback;
import binding.OaidHelper;
import binding.PrefsHelper;
import binding.WebSocketConnection;

import com.example.swbindingsdk.bean.ResultCallback;
import com.example.swbindingsdk.bean.ServiceInterface;
import com.example.swbindingsdk.bean.UserAuthBean;
import com.example.swbindingsdk.bean.UserConfigBean;
import com.example.swbindingsdk.http.OkhttpRequestUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

public class SwAuthManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile SwAuthManager sSwAuthManager;
    private Dialog mDialog;
    /**
     * Play-time limit copied from the last response's game_time; startWebSocket compares each
     * reported online_time with it, so it must be set before the socket starts.
     */
    private int limitTime;
    /**
     * Set true the first time the socket's exit dialog appears and never reset in this class, so
     * later socket messages do not stack more dialogs.
     */
    public boolean isShowAddictionDialog;//是否显示防沉迷弹框
    /**
     * Message from the latest auth or addiction response, read by callers through
     * getAddictionMessage.
     */
    private String addictionMessage;

    public static SwAuthManager getInstance() {
        if (sSwAuthManager == null) {
            synchronized (SwAuthManager.class) {
                if (sSwAuthManager == null) {
                    sSwAuthManager = new SwAuthManager();
                }
            }
        }
        return sSwAuthManager;
    }

    /**
     * 实名初始化
     */
    public void init() {
        // The resource host context is used for every dialog and request below, and is also the
        // target of finish() when the user confirms an exit.
        Context resHostContext = SwAuthBindingManager.getInstance().getResHostContext();
        /*如果本地有实名信息，则请求更新本地实名信息，e.g:切换成未成年等，否则，进入实名认证逻辑，实名成功保存本地生日信息*/
        String auth_info = PrefsHelper.getInstance().getString("auth_info");
        // This if has no braces, so the else further down pairs with it: an empty cache means no
        // verified birthday is stored on this device yet.
        if (TextUtils.isEmpty(auth_info))
            if (!AppInstallChecker.isAppInstalled("com.shanwan.virtual")) {
                quickAuthRequest(resHostContext, true, (msg, code) -> {
                    showAuthEditDialog(resHostContext, (msg1, code1) -> {
                        //实名编辑成功回调
                        onDefaultAuthResult(resHostContext, msg1, code1);
                    });
                });
            } else {
                // With the companion package installed, the probe's code picks the UI: 180 (probe
                // request failed) forces ID entry, and 181 (probe succeeded, not overseas) offers
                // a choice between manual and quick verification.
                quickAuthRequest(resHostContext, true, (msg, code) -> {//先进行一次可游玩检查
                    if (code == 180) {
                        showAuthEditDialog(resHostContext, (msg1, code1) -> {
                            //实名编辑成功回调
                            if (code1 == 200) {//实名成功
                                // Only code 200 carries a UserConfigBean; on 199 the edit dialog
                                // stays open so the user can retry.
                                UserConfigBean userConfigBean = (UserConfigBean) msg1;
                                int can_play = userConfigBean.getCan_play();
                                if (can_play == 1) {
                                    int is_adult = userConfigBean.getIs_adult();
                                    if (is_adult != 1) {
                                        int game_time = userConfigBean.getGame_time();
                                        // A non-zero game_time for a minor means online time must
                                        // be polled, so limitTime is set before the socket opens.
                                        if (game_time != 0) {//说明要继续轮询了
                                            limitTime = game_time;
                                            startWebSocket();
                                        }
                                    }
                                    // Reached for adults and minors alike whenever can_play is 1.
                                    authFlowEnd();
                                } else {
                                    // Play is refused: the exit dialog's confirm code 200 finishes
                                    // the host Activity, or exits the process when the context is
                                    // not an Activity.
                                    mDialog = DialogFactory.showExitDialog(resHostContext, (msg3, code3) -> {
                                        if (code3 == 200) {
                                            if (resHostContext instanceof Activity) {
                                                ((Activity) resHostContext).finish();
                                            } else {
                                                System.exit(0);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else if (code == 181) {
                        // In the choice dialog, code 199 chooses manual ID entry and every other
                        // code chooses quick verification.
                        mDialog = DialogFactory.showAuthChoiceDialog(resHostContext, (msg2, code2) -> {
                            if (code2 == 199) {//实名
                                showAuthEditDialog(resHostContext, (msg3, code3) -> {
                                    //实名编辑成功回调
                                    if (code3 == 200) {
                                        UserConfigBean userConfigBean = (UserConfigBean) msg3;
                                        int can_play = userConfigBean.getCan_play();
                                        if (can_play == 1) {
                                            int is_adult = userConfigBean.getIs_adult();
                                            if (is_adult != 1) {
                                                int game_time = userConfigBean.getGame_time();
                                                if (game_time != 0) {//说明要继续轮询了
                                                    limitTime = game_time;
                                                    startWebSocket();
                                                } else {//未成年不轮询防沉迷
                                                    // showAuthEditDialog replaced mDialog with the edit
                                                    // dialog, so this closes that dialog if it is still
                                                    // visible.
                                                    if (mDialog != null && mDialog.isShowing()) {
                                                        mDialog.dismiss();
                                                    }
                                                }
                                            } else {//成年不轮询防沉迷
                                                if (mDialog != null && mDialog.isShowing()) {
                                                    mDialog.dismiss();
                                                }
                                            }
                                            authFlowEnd();
                                        } else {
                                            mDialog = DialogFactory.showExitDialog(resHostContext, (msg5, code5) -> {
                                                if (code5 == 200) {
                                                    if (resHostContext instanceof Activity) {
                                                        ((Activity) resHostContext).finish();
                                                    } else {
                                                        System.exit(0);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {//快速
                                // Quick verification without the probe flag handles its whole
                                // result inside quickAuthRequest, so this callback has nothing to
                                // do.
                                quickAuthRequest(resHostContext, false, (msg4, code4) -> {

                                });
                            }
                        });
                    }
                });
            }
        else {
            // A cached birthday skips verification and only refreshes the minor/adult play rules
            // for it.
            requestAddiction(resHostContext, auth_info);
        }
    }

    /**
     * Applies an ID-entry result in the no-companion path. Only code 200 is acted on: it either
     * starts polling for a limited minor and ends the flow, or shows the exit dialog when can_play
     * is not 1.
     */
    private void onDefaultAuthResult(Context hostContext, Object msg2, int code2) {
        if (code2 == 200) {
            UserConfigBean userConfigBean = (UserConfigBean) msg2;
            int can_play = userConfigBean.getCan_play();
            if (can_play == 1) {
                int is_adult = userConfigBean.getIs_adult();
                if (is_adult != 1) {
                    int game_time = userConfigBean.getGame_time();
                    if (game_time != 0) {//说明要继续轮询了
                        limitTime = game_time;
                        startWebSocket();
                    }
                }
                // 实名成功
                authFlowEnd();
            } else {
                mDialog = DialogFactory.showExitDialog(hostContext, (msg3, code3) -> {
                    if (code3 == 200) {
                        if (hostContext instanceof Activity) {
                            ((Activity) hostContext).finish();
                        } else {
                            System.exit(0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the ID-entry dialog; when the user submits (code 200) it posts name, ID number and
     * oaid. Success closes the dialog, caches the birthday and message, and reports the bean with
     * 200. Errors and failures show the server message in a toast and report 199 with the dialog
     * still open.
     */
    private void showAuthEditDialog(Context hostContext, ResultCallback resultCallback) {
        mDialog = DialogFactory.showAuthEditDialog(hostContext, (msg, code) -> {
            if (code == 200) {
                UserAuthBean userAuthBean = (UserAuthBean) msg;
                HashMap<String, Object> map = new HashMap<>();
                map.put("name", userAuthBean.getName());
                map.put("idcard", userAuthBean.getNum());
                map.put("oaid", OaidHelper.oaid);
                // The TypeToken gives HttpCallback the target type for parsing the response into
                // UserConfigBean.
                Type type = new TypeToken<UserConfigBean>() {
                }.getType();
                // In ad-SDK mode the app id is added and the request goes to the ad-SDK endpoint
                // instead of the user-config one.
                if (SwAuthBindingManager.getInstance().isAdSdkAuth()) {
                    map.put("app_id", SwAuthBindingManager.getInstance().getAppId());
                }
                OkhttpRequestUtil.post(hostContext, SwAuthBindingManager.getInstance().isAdSdkAuth() ? ServiceInterface.adSdkAuth : ServiceInterface.getUserConfig, map, new HttpCallback<UserConfigBean>(hostContext, type) {
                    @Override
                    public void onError(int errorCode, String msg) {
                        Toast.makeText(hostContext.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        resultCallback.onResult("", 199);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        Toast.makeText(hostContext.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        resultCallback.onResult("", 199);
                    }

                    @Override
                    public void onSuccess(UserConfigBean response, int id) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        Toast.makeText(hostContext.getApplicationContext(), "实名认证成功", Toast.LENGTH_SHORT).show();
                        // Caching the birthday makes the next init take the requestAddiction path
                        // instead of asking for an ID again.
                        PrefsHelper.getInstance().putString("auth_info", response.getBirthday());
                        addictionMessage = response.getMessage();
                        resultCallback.onResult(response, 200);
                    }
                });
            }
        });
    }

    /**
     * Re-checks play rules for a cached birthday with a GET request. Errors and failures are
     * ignored, so in those cases authFlowEnd is not reached.
     */
    private void requestAddiction(Context hostContext, String auth_info) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("birthday", auth_info);
        Type type = new TypeToken<UserConfigBean>() {
        }.getType();
        map.put("oaid", OaidHelper.oaid);
        if (SwAuthBindingManager.getInstance().isAdSdkAuth()) {
            map.put("app_id", SwAuthBindingManager.getInstance().getAppId());
        }
        OkhttpRequestUtil.get(hostContext, SwAuthBindingManager.getInstance().isAdSdkAuth() ? ServiceInterface.adSdkAddiction : ServiceInterface.getAddictionConfig, map, new HttpCallback<UserConfigBean>(hostContext, type) {
            @Override
            public void onError(int errorCode, String msg) {

            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public void onSuccess(UserConfigBean response, int id) {
                if (response.getCan_play() == 1) {
                    // In this path the minor branch requires is_adult == 0 exactly, while the
                    // other paths treat any value other than 1 as a minor.
                    if (response.getIs_adult() == 0) {
                        addictionMessage = response.getMessage();
                        if (response.getGame_time() != 0) {//说明要继续轮询了
                            limitTime = response.getGame_time();
                            startWebSocket();
                        }
                    }
                    authFlowEnd();
                } else {
                    //退出游戏
                    addictionMessage = response.getMessage();
                    mDialog = DialogFactory.showExitDialog(hostContext, (msg3, code3) -> {
                        if (code3 == 200) {
                            if (hostContext instanceof Activity) {
                                ((Activity) hostContext).finish();
                            } else {
                                System.exit(0);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * With isCheck true it sends is_check=1 as a probe: errors and failures report 180, and
     * success reports 181 unless is_overseas is 1, which ends the flow directly. With isCheck
     * false it performs quick verification: errors show a toast, and success caches the birthday
     * and applies the play rules itself.
     */
    private void quickAuthRequest(Context hostContext, boolean isCheck, ResultCallback callback) {
        Type type = new TypeToken<UserConfigBean>() {
        }.getType();
        HashMap<String, Object> map = new HashMap<>();
        if (isCheck) {
            map.put("is_check", 1);
        }
        map.put("oaid", OaidHelper.oaid);
        if (SwAuthBindingManager.getInstance().isAdSdkAuth()) {
            map.put("app_id", SwAuthBindingManager.getInstance().getAppId());
        }
        OkhttpRequestUtil.post(hostContext, SwAuthBindingManager.getInstance().isAdSdkAuth() ? ServiceInterface.adSdkAuth : ServiceInterface.getUserConfig, map, new HttpCallback<UserConfigBean>(hostContext, type) {
            @Override
            public void onError(int errorCode, String msg) {
                if (isCheck)
                    callback.onResult("", 180);
                else
                    Toast.makeText(hostContext.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (!isCheck)
                    Toast.makeText(hostContext.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                else
                    callback.onResult("", 180);
            }

            @Override
            public void onSuccess(UserConfigBean response, int id) {
                if (isCheck) {
                    int is_overseas = response.getIs_overseas();
                    if (is_overseas != 1)
                        callback.onResult("", 181);
                    else
                        authFlowEnd();
                } else {
                    // Caches the birthday returned by quick verification, so later launches use
                    // requestAddiction.
                    PrefsHelper.getInstance().putString("auth_info", response.getBirthday());
                    addictionMessage = response.getMessage();
                    Toast.makeText(hostContext.getApplicationContext(), "快速实名成功", Toast.LENGTH_SHORT).show();
                    if (response.getCan_play() == 1) {
                        int is_adult = response.getIs_adult();
                        if (is_adult != 1) {
                            int game_time = response.getGame_time();
                            if (game_time != 0) {
                                limitTime = game_time;
                                startWebSocket();
                            } else {
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                            }
                        } else {//成年不轮询防沉迷
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }
                        authFlowEnd();
                    } else {
                        mDialog = DialogFactory.showExitDialog(hostContext, (msg, code) -> {
                            if (code == 200) {
                                if (hostContext instanceof Activity) {
                                    ((Activity) hostContext).finish();
                                } else {
                                    System.exit(0);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * When auth and binding run together, the binding manager takes over, and it runs the update
     * check itself first. Otherwise the update check runs here, except in ad-SDK mode, where
     * nothing follows.
     */
    private void authFlowEnd() {
        if (SwAuthBindingManager.IS_AUTH_AND_BINDING) {
            SwBindingManager.getInstance().getBindingConfig();
        } else {
            if (!SwAuthBindingManager.getInstance().isAdSdkAuth()) {
                Context resHostContext = SwAuthBindingManager.getInstance().getResHostContext();
                SwGameUpdateManager.getInstance().update(resHostContext, (msg, code) -> {
                });
            }
        }
    }

    /**
     * Only the dialog last stored in mDialog is closed; earlier dialogs it replaced are not
     * tracked.
     */
    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * Opens a connection carrying oaid as did, the cached birthday if any, and api_type "7" in
     * ad-SDK mode. Each message is handled through DelayedTaskRunner, and only code 202 messages
     * are read. Example: with limitTime 60, online_time 59 does nothing, 60 shows the exit dialog,
     * and 61 is skipped because the flag is already set.
     */
    public void startWebSocket() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("did", OaidHelper.oaid);
        String auth_info = PrefsHelper.getInstance().getString("auth_info");
        if (!TextUtils.isEmpty(auth_info)) {
            map.put("birthday", auth_info);
        }
        if (SwAuthBindingManager.getInstance().isAdSdkAuth()) {
            map.put("api_type", "7");
        }
        new WebSocketConnection(HostConfig.getHost(true), map, (text, extra, code) -> {
            DelayedTaskRunner.post(() -> {
                try {
                    if (code == 202) {
                        JSONObject jsonObject = new JSONObject(text);
                        // optInt gives 0 when the field is missing, so such a message cannot reach
                        // a positive limit.
                        int online_time = jsonObject.optInt("online_time");
                        if (online_time >= limitTime && !isShowAddictionDialog) {
                            Context resHostContext = SwAuthBindingManager.getInstance().getResHostContext();
                            mDialog = DialogFactory.showExitDialog(resHostContext, (msg3, code3) -> {
                                if (code3 == 200) {
                                    if (resHostContext instanceof Activity) {
                                        ((Activity) resHostContext).finish();
                                    } else {
                                        System.exit(0);
                                    }
                                }
                            });
                            isShowAddictionDialog = true;
                        }
                    }
                } catch (Exception e) {
                    // A malformed JSON message is logged and dropped; the connection keeps
                    // delivering later messages.
                    e.printStackTrace();
                }
            });
        });
    }

    public String getAddictionMessage() {
        return addictionMessage;
    }

}
