/*
 * Wraps a BaseRequest and turns it into an OkHttp Call, either on the shared client from
 * HttpClientHolder or on a copy with per-call timeouts. Timeouts are set fluently before execute
 * or enqueue, and each of those rebuilds the request and the call. The last built Request and Call
 * stay in fields for getRequest, getCall and cancel.
 */
package binding;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private BaseRequest requestWrapper;
    private Call call;
    private OkHttpClient client;
    private Request request;
    private long readTimeout;
    private long writeTimeout;
    private long connectTimeout;

    public RequestCall(BaseRequest request) {
        this.requestWrapper = request;
    }

    private Request buildRequest(Callback callback) {
        request = requestWrapper.generateRequest(callback);
        return request;
    }

    public Call buildCall(Callback callback) {
        request = buildRequest(callback);
        // Any positive timeout triggers a derived client, and each unset one falls back to 10000
        // ms. For example, setReadTimeout(3000) alone gives read 3000, write 10000 and connect
        // 10000. The defaults are written back into the fields, so later builds reuse them.
        if (readTimeout > 0 || writeTimeout > 0 || connectTimeout > 0) {
            // unset timeouts default to 10 seconds
            readTimeout = readTimeout > 0 ? readTimeout : 10000L;
            writeTimeout = writeTimeout > 0 ? writeTimeout : 10000L;
            connectTimeout = connectTimeout > 0 ? connectTimeout : 10000L;
            client = HttpClientHolder.getInstance().getOkHttpClient()
                    .newBuilder()
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .build();
            call = client.newCall(request);
        } else {
            // With no timeouts set, the shared client is used as is.
            call = HttpClientHolder.getInstance().getOkHttpClient().newCall(request);
        }
        return call;
    }

    public Call getCall() {
        return call;
    }

    public void cancel() {
        // Until a call has been built, cancel does nothing.
        if (call != null)
            call.cancel();
    }

    public Request getRequest() {
        return request;
    }

    public RequestCall setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public RequestCall setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    public RequestCall setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public Response execute() throws IOException {
        // Builds with a null callback and runs the call synchronously on the current thread.
        buildCall(null);
        return call.execute();
    }

    /**
     * onBefore fires after the call is built and before it is handed to HttpClientHolder.
     */
    public void enqueue(Callback callback) {
        buildCall(callback);
        if (callback != null) {
            callback.onBefore(request, getRequestWrapper().getId());
        }
        HttpClientHolder.getInstance().execute(this, callback);
    }

    public BaseRequest getRequestWrapper() {
        return requestWrapper;
    }
}
