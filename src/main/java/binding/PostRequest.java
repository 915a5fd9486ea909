/*
 * Holds a prepared body, a text content and a method name, and turns them into one OkHttp request.
 * createRequestBody picks the body, and buildRequest applies the method and that body to the base
 * builder.
 */
package binding;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 带 method 的请求：HEAD 不带 body，其它 method 发送 body，body 为空时以 content 作为文本发送，两者皆空时不带 body
 */
public class PostRequest extends BaseRequest {
    /**
     * Media type given to content strings when they are sent as the body.
     */
    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private RequestBody body;
    private String content;
    private String method;

    public PostRequest(RequestBody body, String content, String method, String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, headers, params, id);
        this.body = body;
        this.content = content;
        this.method = method;
    }

    @Override
    protected RequestBody createRequestBody() {
        // && binds tighter than ||, so this reads as: HEAD, or neither a body nor content.
        if ("HEAD".equals(method) || body == null && content == null) {
            return null;
        }
        // A prepared body wins over content when both are set.
        return body != null ? body : RequestBody.create(TEXT_PLAIN, content);
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        // OkHttp checks the method here; for example, POST with a null body throws
        // IllegalArgumentException.
        return builder.method(method, requestBody).build();
    }
}
