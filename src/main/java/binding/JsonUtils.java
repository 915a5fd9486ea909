/*
 * Provides static helpers that turn JSON text into a map of chosen top-level values as strings, or
 * into an object of a given type via Gson. Both catch parse failures and only log them, so callers
 * get a map or null instead of an exception.
 */
package binding;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Json 相关的工具类
 */
public class JsonUtils {

    private JsonUtils() {
    }

    /**
     * 从 json 字符串中取出指定 key 的值
     *
     * @param jsonContent 字符串
     * @param pickKeys    需要获取到的 key
     */
    public static Map<String, String> parseJsonMap(String jsonContent, String[] pickKeys) {
        // Only keys present in the object are added. Values are stringified, so the number 5
        // becomes "5" and a nested object becomes its JSON text.
        HashMap<String, String> holder = new HashMap<>();
        try {
            JSONObject parser = new JSONObject(jsonContent);
            for (String pickKey : pickKeys) {
                if (parser.has(pickKey)) {
                    holder.put(pickKey, parser.get(pickKey).toString().trim());
                }
            }
        } catch (Exception e) {
            // Entries collected before the exception stay in the returned map. Invalid JSON yields
            // an empty map.
            Log.e("", StringUtil.builderOf("解析失败：").append(e.getMessage()).toString());
        }
        return holder;
    }

    /**
     * 基于 Gson 库的解析算法
     *
     * @param jsonContent json内容
     * @param classOfT    解析后的实例对象类型
     * @param <T>         实例对象类型
     * @return T          json内容解析后的实例对象
     */
    public static <T> T parseGson(String jsonContent, Type classOfT) {
        T result = null;
        Gson gson = new Gson();
        try {
            // Null or empty input skips Gson and returns null, the same result as a parse failure.
            if (!TextUtils.isEmpty(jsonContent)) {
                result = gson.fromJson(jsonContent, classOfT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 记录异常日志
            Log.d("GSON PARSE ERROR->", e.getMessage());
        }
        return result;
    }
}
