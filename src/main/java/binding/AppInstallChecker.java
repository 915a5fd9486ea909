/*
 * Static checks about the device, with no state kept; every call reads the system afresh. Package
 * lookups go through PackageManager and turn NameNotFoundException into false or 0. Network
 * availability comes from the active network's connected state. Two tests on Build fields decide
 * whether the device or its maker counts as OAID-restricted.
 */
package binding;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.example.swbindingsdk.SwAuthBindingManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 应用安装、网络与设备检查
 */
public class AppInstallChecker {

    /**
     * Makers whose devices the OAID service serves.
     */
    private static final List<String> OAID_MANUFACTURERS = Arrays.asList(
            "huawei", "honor", "xiaomi", "oppo", "vivo", "oneplus", "realme", "meizu",
            "samsung", "lenovo", "motorola", "asus", "nubia", "zte", "coolpad");

    /**
     * Uses the host application that SwAuthBindingManager holds as the context for the lookup.
     */
    public static boolean isAppInstalled(String packageName) {
        return isInstalled(SwAuthBindingManager.getInstance().getHostApplication(), packageName);
    }

    /**
     * True when the context's own package is known to the PackageManager.
     */
    public static boolean isAppInstalled(Context context) {
        return isInstalled(context, context.getPackageName());
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags of 0 ask for no extra package details, because only whether the lookup throws
            // matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both count as
        // unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 0 when the package is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * An emulator, judged from android.os.Build.
     */
    public static boolean isOaidRestrictedDevice() {
        // Any single fingerprint, model, hardware or product marker is enough. The model and
        // product matches are case-sensitive.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator");
    }

    /**
     * True when the device's maker is not one that the OAID service serves.
     */
    public static boolean isOaidRestrictedRom() {
        return !OAID_MANUFACTURERS.contains(Build.MANUFACTURER.toLowerCase(Locale.ROOT));
    }
}
