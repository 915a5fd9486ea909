/*
 * Asks the server whether a newer game plugin exists and shows an update dialog, delaying it with
 * a launch counter kept in prefs. update sends game_id and the host's installed version code.
 * Callers receive 199 whenever no dialog is shown, including request errors, and receive no
 * callback when the dialog appears. SwBindingManager continues only on that 199.
 */
package com.example.swbindingsdk;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import binding.AppInstallChecker;
import binding.DialogFactory;
import binding.HttpCallback;
import binding.PrefsHelper;

import com.example.swbindingsdk.bean.ResultCallback;
import com.example.swbindingsdk.bean.ServiceInterface;
import com.example.swbindingsdk.bean.SwIntroductionBean;
import com.example.swbindingsdk.http.OkhttpRequestUtil;

import java.util.HashMap;

public class SwGameUpdateManager {
    private static volatile SwGameUpdateManager sSwGameUpdateManager;
    private Dialog mUpdateDialog;
    public static SwGameUpdateManager getInstance() {
        if (sSwGameUpdateManager == null) {
            synchronized (SwGameUpdateManager.class) {
                if (sSwGameUpdateManager == null) {
                    sSwGameUpdateManager = new SwGameUpdateManager();
                }
            }
        }
        return sSwGameUpdateManager;
    }
    /**
     * resultCallback may be null, as SwAuthManager passes an empty lambda while each branch still
     * checks for null.
     */
    public void update(Context context, ResultCallback resultCallback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("game_id", SwAuthBindingManager.getInstance().getGameId());
        map.put("version_code", AppInstallChecker.getVersionCode(context, context.getPackageName()));
        OkhttpRequestUtil.get(context, ServiceInterface.gameUpdate, map, new HttpCallback<SwIntroductionBean>(context, SwIntroductionBean.class) {
            @Override
            public void onError(int errorCode, String msg) {
                if(resultCallback!=null)
                resultCallback.onResult("", 199);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if(resultCallback!=null)
                resultCallback.onResult("", 199);
            }

            @Override
            public void onSuccess(SwIntroductionBean response,int id) {
                int update_count = PrefsHelper.getInstance().getInt("update_count");
                Log.i("SwGameUpdateManager","updateCount:"+update_count+"-----respose:"+ response.toString());
                // Shows the dialog when need_update is 1 and update_count is at least start_num -
                // 1. For example, with start_num 2 the first call (count 0) increments to 1 and
                // returns 199, and the second call shows the dialog. The counter also grows when
                // no update is needed.
                if (response.getUpdate_game_plugin() != null && response.getUpdate_game_plugin().getNeed_update() == 1 && update_count >= (response.getUpdate_game_plugin().getStart_num() - 1))
                    mUpdateDialog = DialogFactory.showUpdateDialog(context, response.getUpdate_game_plugin());
                else {
                    PrefsHelper.getInstance().putInt("update_count", update_count + 1);
                    if(resultCallback!=null)
                    resultCallback.onResult("", 199);
                }
            }
        });
    }
    public void dismissDialog() {
        if (mUpdateDialog != null) {
            mUpdateDialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        return mUpdateDialog != null && mUpdateDialog.isShowing();
    }

}
