/*
 * Reads the response body as a JSON envelope and stores its code and msg. It converts data into
 * responseType only when the code is 200. onResponse then routes the result to onSuccess or
 * onFailure according to the stored code.
 */
package binding;

import android.content.Context;

import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 解析接口返回的 {"code", "msg", "data"}：code 200 回调 onSuccess，其它 code 回调 onFailure，
 * 网络错误、非 2xx 或无法解析回调 onError，均在主线程
 */
public abstract class HttpCallback<T> extends TypedCallback<T> {

    private static final String[] ENVELOPE_KEYS = {"code", "msg", "data"};

    private int code;
    private String msg;

    public HttpCallback(Context context, Type type) {
        super(type);
    }

    @Override
    public T parseResponse(Response response, int id) throws Exception {
        // The body is read once, on the network thread. A missing code key throws here, and
        // HttpClientHolder turns that into onError.
        Map<String, String> envelope = JsonUtils.parseJsonMap(response.body().string(), ENVELOPE_KEYS);
        if (!envelope.containsKey("code")) {
            throw new IllegalStateException("unreadable response");
        }
        // A non-numeric code throws NumberFormatException, which also ends in onError.
        code = Integer.parseInt(envelope.get("code"));
        msg = envelope.get("msg");
        // For any code other than 200, data is not parsed and the result is null.
        return code == 200 ? JsonUtils.parseGson(envelope.get("data"), responseType) : null;
    }

    @Override
    public void onResponse(T response, int id) {
        super.onResponse(response, id);
        if (code == 200) {
            onSuccess(response, id);
        } else {
            onFailure(code, msg);
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Network and parse errors both report code -1 with the exception's message, which may be
        // null.
        onError(-1, e.getMessage());
    }
}
