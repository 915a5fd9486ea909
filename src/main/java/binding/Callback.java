/*
 * Contract for request results: an optional onBefore, then a parseResponse that may throw, then
 * either onResponse with the parsed value or onError. Each call carries the request id.
 */
package binding;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求回调：parseResponse 在 OkHttp 线程执行，onResponse 与 onError 在主线程执行
 */
public abstract class Callback<T> {

    public void onBefore(Request request, int id) {
    }

    public abstract T parseResponse(Response response, int id) throws Exception;

    public abstract void onResponse(T response, int id);

    public abstract void onError(Call call, Exception e, int id);
}
