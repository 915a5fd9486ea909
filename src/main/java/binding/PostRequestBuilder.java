/*
 * Holds an HTTP method plus a content string or a prepared RequestBody. build passes these with
 * the shared RequestBuilder fields to PostRequest.
 */
package binding;

import okhttp3.RequestBody;

/**
 * 封装 post 请求参数
 */
public class PostRequestBuilder extends RequestBuilder<PostRequestBuilder> {

    private String method;
    private String content;
    private RequestBody body;

    /**
     * The method is fixed here. The setters below return this as PostRequestBuilder, so calls can
     * chain.
     */
    public PostRequestBuilder(String method) {
        this.method = method;
    }

    @Override
    public RequestCall build() {
        return new PostRequest(body, content, method, url, tag, params, headers, timeout).build();
    }

    public PostRequestBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public PostRequestBuilder setBody(RequestBody body) {
        this.body = body;
        return this;
    }
}
