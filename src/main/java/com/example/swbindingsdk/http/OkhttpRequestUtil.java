/*
 * Builds signed HTTP requests and hands them to the shared client in HttpClientHolder, which runs
 * them asynchronously. Both the GET and POST paths first add params_version_code to the caller's
 * map and fill a fresh header map through addCommonHeaders. They then let SignUtils.signParams
 * produce the outgoing parameters and move its sign entry into the headers before the URL or form
 * is built. Each request is tagged with the passed Context for cancel, and the TypedCallback gets
 * its responseKey and requestTag before enqueue. downloadBitmap is separate: it makes one blocking
 * call on the same client.
 */
package com.example.swbindingsdk.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import binding.OaidHelper;
import binding.HttpClientHolder;
import binding.RequestCall;
import binding.HostConfig;
import binding.TypedCallback;
import binding.SignUtils;
import binding.PostFormBuilder;

import com.example.swbindingsdk.bean.ServiceInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求工具类
 */
public class OkhttpRequestUtil {

    private static final ArrayList<String> allowedPaths = new ArrayList<String>() {
        {
            add("game/ps");
        }
    };

    private OkhttpRequestUtil() {
        super();
        // 禁止初始化
    }

    /**
     * Returns the same string it stores under time-stamp. The value is whole seconds, so 1234567
     * ms becomes 1234. method joins model and action with a dot, so game and ps give game.ps. A
     * new 32-character nonce-str is drawn on every call.
     */
    private static String addCommonHeaders(Map<String, String> headers,
            ServiceInterface serviceInterface) {
        headers.put("system-version", "" + Build.VERSION.SDK_INT);
        headers.put("app-id", "YOUR_APP_ID");
        headers.put("version", serviceInterface.getVersion());

        String nonceStr = randomString(32);
        headers.put("nonce-str", nonceStr);

        String timestamp = "" + System.currentTimeMillis() / 1000;
        headers.put("time-stamp", timestamp);
        headers.put("format", "json");
        headers.put("enable-base64", "1");
        headers.put("sign-type", "md5");
        headers.put("charset", "utf8");
        headers.put("method", serviceInterface.getModel() + "." + serviceInterface.getAction());
        headers.put("vers-code", "" + OaidHelper.resultCode);

        headers.put("mobile-version", Build.VERSION.RELEASE);
        headers.put("brand", Build.BRAND);

        return timestamp;
    }

    /**
     * 取消方法
     */
    public static void cancel(Object tag) {
        // Requests are tagged with the Context passed to get or post, so pass that same Context
        // here to cancel them.
        HttpClientHolder.getInstance().cancelTag(tag);
    }

    /**
     * 实现网络请求Get请求
     *
     * @param context
     * @param serviceInterface
     * @param param
     */
    public static RequestCall get(Context context, ServiceInterface serviceInterface,
            Map<String, Object> param, TypedCallback callback) {
        return getWithCache(context, false, serviceInterface, param, callback);
    }

    /**
     * 实现网络请求Get请求
     */
    public static RequestCall getWithCache(Context context, boolean useCache,
            ServiceInterface serviceInterface,
            Map<String, Object> param, TypedCallback callback) {

        // This changes the caller's map, so the map must be writable. It runs before signing and
        // before md5Params, so the value is covered by both the signature and requestTag.
        param.put("params_version_code", OaidHelper.resultCode);

        Object pageObj = param.get("page");

        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers, serviceInterface);

        final Map<String, String> signedParams = SignUtils.signParams(param, headers);

        // remove takes sign out of the parameter map, so it is sent only as a header and never as
        // a /sign/... path segment.
        headers.put("sign", signedParams.remove("sign"));

        if (pageObj != null) {
            // A String page is used as is. Any other non-null value is cast to Integer, so a Long
            // throws ClassCastException here.
            callback.page = pageObj instanceof String ? (String) pageObj
                    : "" + ((Integer) pageObj).intValue();
        }

        callback.responseKey = buildResponseKey(serviceInterface);
        callback.requestTag = SignUtils.md5Params(param);
        // get always passes false; only callers of getWithCache choose this value.
        callback.responded = useCache;

        RequestCall requestCall = HttpClientHolder.get()
                .setHeaders(headers)
                .setUrl(buildGetUrl(context, serviceInterface, signedParams))
                .setTag(context)
                .build();
        requestCall.enqueue(callback);

        return requestCall;
    }

    /**
     * 生成POST接口URL
     *
     * @return 返回接口URL
     */
    private static String buildPostUrl(Context context, ServiceInterface serviceInterface) {
        String url = HostConfig.getHost(false);
        return url + serviceInterface.getModel() + "/" + serviceInterface.getAction();
    }

    /**
     * 网络请求不带文件的Post请求
     *
     * @param context
     * @param serviceInterface
     * @param paramMap
     */
    public static RequestCall post(Context context, ServiceInterface serviceInterface,
            Map<String, Object> paramMap,
            TypedCallback callback) {
        return postWithFiles(context, serviceInterface, paramMap, null, callback);
    }

    /**
     * 生成GET接口URL
     *
     * @return 返回接口URL
     */
    private static String buildGetUrl(Context context, ServiceInterface serviceInterface,
            Map<String, String> signedParams) {
        String url = HostConfig.getHost(false);

        // No separator is added between the host and the model, so the host string itself must
        // supply any trailing slash.
        String apiUrl = url + serviceInterface.getModel() + "/" + serviceInterface.getAction();

        // 参数以 /key/value 的形式拼接到路径上
        if (!signedParams.isEmpty()) {
            StringBuffer getParams = new StringBuffer();
            Iterator<String> keys = signedParams.keySet().iterator();
            String key;
            String value;
            while (keys.hasNext()) {
                key = keys.next();
                // String.valueOf turns a null value into the text null, which is not empty and so
                // is appended; only empty strings are skipped. Example: game, ps and {id=5, q=""}
                // give host + game/ps/id/5, with segments in the map's iteration order.
                value = String.valueOf(signedParams.get(key));
                if (!TextUtils.isEmpty(value)) {
                    getParams.append("/" + key + "/" + value);
                }
            }
            apiUrl += getParams.toString();
        }
        return apiUrl;
    }

    /**
     * 组装响应的Key值
     *
     * @param serviceInterface
     * @return
     */
    private static String buildResponseKey(ServiceInterface serviceInterface) {
        // Example: model game and action ps give game_ps_response.
        return serviceInterface.getModel() + "_" + serviceInterface.getAction() + "_response";
    }

    /**
     * 同步下载Bitmap
     */
    public static Bitmap downloadBitmap(String imgUrl) {
        // execute blocks, so call this off the main thread, where Android rejects network access.
        // Any exception, a missing body or bytes that BitmapFactory cannot decode all yield null.
        // The try-with-resources closes the response in every case.
        Bitmap bitmap = null;
        try (Response response = HttpClientHolder.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(imgUrl).build()).execute()) {
            ResponseBody responseBody = response.body();
            if (responseBody != null && responseBody.byteStream() != null) {
                bitmap = BitmapFactory.decodeStream(responseBody.byteStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private static String randomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // nextInt(62) returns an index from 0 to 61, so every character comes from the
            // alphabet above.
            int num = random.nextInt(str.length());
            buff.append(str.charAt(num));
        }
        return buff.toString();
    }

    public static RequestCall postWithFiles(Context context, ServiceInterface serviceInterface,
            Map<String, Object> paramMap,
            Map<String, File> fileMap, TypedCallback callback) {
        paramMap.put("params_version_code", OaidHelper.resultCode);

        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers, serviceInterface);

        callback.responseKey = buildResponseKey(serviceInterface);
        // Here requestTag is hashed before signParams runs, whereas getWithCache hashes after it.
        // In both paths the map already holds params_version_code.
        callback.requestTag = SignUtils.md5Params(paramMap);

        final Map<String, String> signedParams = SignUtils.signParams(paramMap, headers);
        headers.put("sign", signedParams.remove("sign"));

        // signedParams are sent as ordinary form fields. When fileMap is null or empty, as post
        // passes it, nothing else is added to the form.
        PostFormBuilder builder = HttpClientHolder.post()
                .setHeaders(headers)
                .setUrl(buildPostUrl(context, serviceInterface))
                .params(signedParams);

        // 绑定文件形式参数
        if (fileMap != null && fileMap.size() > 0) {
            // Null File values are skipped, and each file part uses File.getName() as its
            // filename.
            Iterator<Entry<String, File>> it = fileMap.entrySet().iterator();
            Entry<String, File> entry;
            while (it.hasNext()) {
                entry = it.next();
                if (entry.getValue() != null) {
                    builder.addFile(entry.getKey(), entry.getValue().getName(), entry.getValue());
                }
            }
        }

        RequestCall requestCall = builder
                .setTag(context)
                .build();
        requestCall.enqueue(callback);

        return requestCall;
    }
}
