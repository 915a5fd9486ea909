package binding;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences 存取工具
 */
public class PrefsHelper {

    /**
     * Never assigned in this class; every method dereferences it, so it must be set before any
     * call.
     */
    public static SharedPreferences preferences;
    private static PrefsHelper instance;
    private PrefsHelper() {
    }

    /**
     * 单例模式
     *
     * @return
     */
    public static PrefsHelper getInstance() {
        // The inner check stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = new PrefsHelper();
                }
            }
        }
        return instance;
    }

    /**
     * boolean
     *
     * @param key key
     * @return boolean
     */
    public boolean getBoolean(String key, boolean defaultBoolean) {
        return preferences.getBoolean(key, defaultBoolean);
    }

    /**
     * int
     *
     * @param key key
     * @return int
     */
    public int getInt(String key) {
        // A missing key returns 0, which cannot be told apart from a stored 0.
        return preferences.getInt(key, 0);
    }

    /**
     * long
     *
     * @param key key
     * @return long
     */
    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    /**
     * Map
     *
     * @param key  key
     * @param type Type
     * @param <K>  Key
     * @param <T>  Value
     * @return Map
     */
    public <K, T> Map<K, T> getMap(String key, Type type) {
        Map<K, T> map = new HashMap<K, T>();
        // Only a missing key yields the empty HashMap; otherwise Gson's result is returned, and
        // its map class follows the given type.
        String json = preferences.getString(key, null);
        if (json == null) {
            return map;
        }
        return new Gson().fromJson(json, type);
    }

    /**
     * boolean
     *
     * @param keys key
     * @return boolean
     */
    public boolean[] getBooleans(String[] keys) {
        // Null or empty keys give null rather than an empty array; an empty key in the array reads
        // as false.
        if (null != keys && keys.length != 0) {
            boolean[] objs = new boolean[keys.length];
            for (int i = 0; i < objs.length; i++) {
                objs[i] = !TextUtils.isEmpty(keys[i]) && preferences.getBoolean(keys[i], false);
            }
            return objs;
        }
        return null;
    }

    /**
     * String
     *
     * @param keys key
     * @return String
     */
    public String[] getStrings(String... keys) {
        if (null != keys && keys.length != 0) {
            String[] objs = new String[keys.length];
            for (int i = 0; i < objs.length; i++) {
                // Empty keys and missing keys both come back as "".
                objs[i] = TextUtils.isEmpty(keys[i]) ? "" : preferences.getString(keys[i], "");
            }
            return objs;
        }
        return null;
    }

    /**
     * String
     *
     * @param key key
     * @return String
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * remove
     *
     * @param key key
     */
    public void remove(String... key) {
        // All keys go through one editor, so they are removed together in a single apply, which
        // writes asynchronously.
        SharedPreferences.Editor editor = preferences.edit();
        for (String string : key) {
            editor.remove(string);
        }
        editor.apply();
    }

    /**
     * boolean
     *
     * @param key   key
     * @param value boolean
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * int
     *
     * @param key   key
     * @param value int
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * long
     *
     * @param key   key
     * @param value long
     */
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Map
     *
     * @param key   key
     * @param value Map
     * @param type  the type
     */
    public void putMap(String key, Map value, Type type) {
        // A null or empty map returns without writing, so any map already stored under the key
        // stays as it was.
        if (value == null || value.isEmpty() || value.size() < 1) return;
        String json = new Gson().toJson(value, type);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, json);
        edit.apply();
    }

    /**
     * boolean
     *
     * @param maps map
     */
    public void putBooleans(Map<String, Boolean> maps) {
        if (maps == null || maps.size() == 0) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Boolean> entry : maps.entrySet()) {
            String key = entry.getKey();
            Boolean value = entry.getValue();
            // Entries with an empty key are skipped silently; the rest are applied together.
            if (!TextUtils.isEmpty(key)) {
                editor.putBoolean(key, value);
            }
        }
        editor.apply();
    }

    /**
     * String map
     *
     * @param maps map
     */
    public void putStrings(Map<String, String> maps) {
        if (maps == null || maps.size() == 0) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> entry : maps.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with an empty value are skipped, so this cannot set a value to ""; use
            // putString or remove for that.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                editor.putString(key, value);
            }
        }
        editor.apply();
    }

    /**
     * String
     *
     * @param key   key
     * @param value string
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
