/*
 * Base of the request types. The constructor checks the url and fills a shared Request.Builder
 * with the url, tag and headers; subclasses supply the body and the method. build wraps this
 * object in a RequestCall. generateRequest asks the subclass for a body and passes it to
 * buildRequest.
 */
package binding;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 请求的公共部分：url、tag 与 header
 */
public abstract class BaseRequest {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    /**
     * This id is handed back to the callbacks with each result, as HttpClientHolder.execute reads
     * it through getId.
     */
    protected int id;

    protected Request.Builder builder = new Request.Builder();

    protected BaseRequest(String url, Object tag, Map<String, String> headers, Map<String, String> params, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;

        if (url == null) {
            Require.illegalArgument("url can not be null.");
        }
        builder.url(url).tag(tag);
        // Headers are set only when a map was given; otherwise the builder keeps no headers.
        if (headers != null) {
            builder.headers(Headers.of(headers));
        }
    }

    protected abstract RequestBody createRequestBody();

    protected abstract Request buildRequest(RequestBody requestBody);

    public RequestCall build() {
        return new RequestCall(this);
    }

    public Request generateRequest(Callback callback) {
        return buildRequest(createRequestBody());
    }

    public int getId() {
        return id;
    }
}
