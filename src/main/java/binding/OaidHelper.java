/*
 * Resolves a device identifier into the static oaid field, then signals completion through a
 * ResultCallback. A value cached in PrefsHelper wins. Otherwise, older Android versions and
 * devices or ROMs flagged by AppInstallChecker use the Android ID, and the rest ask MdidSdkHelper
 * through an asynchronous listener. The callback always receives an empty string and 200, whether
 * or not an id was found, so callers must read OaidHelper.oaid after it fires.
 */
package binding;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.example.swbindingsdk.bean.ResultCallback;

public class OaidHelper {

    private static final String OAID_KEY = "oaid_key";

    public static int resultCode = 195;

    public static void fetchOaid(Context context, ResultCallback callback) {
        // resultCode is reset to 195 on every call, and nothing in this class changes it
        // afterwards.
        resultCode = 195;
        String oaid = PrefsHelper.getInstance().getString(OAID_KEY);
        if (!TextUtils.isEmpty(oaid)) {
            OaidHelper.oaid = oaid;
            // Even a cache hit reports through DelayedTaskRunner.post, so the callback is never
            // invoked inside fetchOaid itself.
            DelayedTaskRunner.post(() -> {
                if (callback != null) {
                    callback.onResult("", 200);
                }
            });
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || AppInstallChecker.isOaidRestrictedDevice() || AppInstallChecker.isOaidRestrictedRom()) {
                // fall back to the Android ID
                OaidHelper.oaid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The listed literal values are treated as no id: oaid becomes "" and nothing is
                // persisted, so the next call repeats the lookup.
                if (TextUtils.isEmpty(OaidHelper.oaid) || "0000000000000000".equals(OaidHelper.oaid) || "null".equalsIgnoreCase(OaidHelper.oaid) || "unknown".equalsIgnoreCase(OaidHelper.oaid)) {
                    OaidHelper.oaid = "";
                } else {
                    PrefsHelper.getInstance().putString(OAID_KEY, OaidHelper.oaid);
                }
                DelayedTaskRunner.post(() -> {
                    if (callback != null) {
                        callback.onResult("", 200);
                    }
                });
            } else {
                MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean b, IdSupplier idSupplier) {
                        // When isSupported is false the field keeps whatever it held, and that
                        // value then goes through the same blanking check.
                        if (idSupplier.isSupported()) {
                            OaidHelper.oaid = idSupplier.getOAID();
                        }
                        if (TextUtils.isEmpty(OaidHelper.oaid) || "0000000000000000".equals(OaidHelper.oaid) || "null".equalsIgnoreCase(OaidHelper.oaid) || "unknown".equalsIgnoreCase(OaidHelper.oaid)) {
                            OaidHelper.oaid = "";
                        } else {
                            PrefsHelper.getInstance().putString(OAID_KEY, OaidHelper.oaid);
                        }
                        DelayedTaskRunner.post(() -> {
                            if (callback != null) {
                                callback.onResult("", 200);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Shared result slot written by fetchOaid. It is null until assigned, and "" when the lookup
     * gave nothing usable.
     */
    public static String oaid;
}
