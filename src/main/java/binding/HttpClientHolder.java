/*
 * Process-wide holder of one OkHttpClient, created lazily with defaults unless setClient supplied
 * one, plus factories for GET and form POST builders. execute enqueues a RequestCall's call. On
 * success the response is parsed on the OkHttp thread and onResponse is handed to TaskExecutor.
 * Failures, non-2xx answers and parse exceptions all go through sendFailResult instead. cancelTag
 * finds calls by their request tag.
 */
package binding;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 持有共享的 OkHttpClient，执行请求并把结果交回主线程
 */
public class HttpClientHolder {

    /**
     * volatile, so the double-checked creation in getInstance publishes a fully built holder to
     * other threads.
     */
    private static volatile HttpClientHolder instance;
    private OkHttpClient okHttpClient;

    public static void setClient(OkHttpClient client) {
        getInstance().okHttpClient = client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null) {
                    instance = new HttpClientHolder();
                }
            }
        }
        return instance;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        // The default client is made on first use, so a client passed to setClient earlier is
        // kept.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * Cancels the queued and running calls whose request carries this tag.
     */
    public void cancelTag(Object tag) {
        // Queued calls are checked before running ones. The tag must not be null, and only calls
        // whose tag is equal to it are cancelled.
        for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Enqueues the call; parseResponse runs on OkHttp's thread, onResponse and onError on the main
     * thread. A non-2xx answer or an exception while parsing goes to onError.
     */
    public void execute(RequestCall requestCall, Callback callback) {
        // The id is read once, before enqueueing, so both outcomes report the same id.
        final int id = requestCall.getRequestWrapper().getId();
        requestCall.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResult(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx answer never reaches parseResponse; the error carries the status,
                    // for example "request failed, response's code is: 404".
                    if (!response.isSuccessful()) {
                        sendFailResult(call, new IOException("request failed, response's code is: " + response.code()), callback, id);
                        return;
                    }
                    // Parsing runs here on the OkHttp thread, so the body is read before the
                    // finally block closes the response; with a null callback, parsing is skipped.
                    Object result = callback == null ? null : callback.parseResponse(response, id);
                    TaskExecutor.getInstance().execute(() -> {
                        if (callback != null) {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    sendFailResult(call, e, callback, id);
                } finally {
                    // Closing in finally releases the response on every path, including the early
                    // return for a non-2xx answer.
                    response.close();
                }
            }
        });
    }

    /**
     * With a null callback the error is dropped.
     */
    private void sendFailResult(Call call, Exception e, Callback callback, int id) {
        TaskExecutor.getInstance().execute(() -> {
            if (callback != null) {
                callback.onError(call, e, id);
            }
        });
    }
}
