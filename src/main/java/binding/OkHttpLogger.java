/*
 * Sends messages to Android's error log under the tag "OkHttp", but only while enabled is true.
 */
package binding;

import android.util.Log;

/**
 * 日志输出
 */
public class OkHttpLogger {

    private static boolean enabled = false;

    public static  void log(String data){
        if(enabled){
            Log.e("OkHttp",data);
        }
    }
}
