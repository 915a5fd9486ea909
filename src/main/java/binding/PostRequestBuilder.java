package binding;

import okhttp3.RequestBody;

/**
 * 封装 post 请求参数
 */
public class PostRequestBuilder extends RequestBuilder2<PostRequestBuilder> {

    private String url2;
    private String tag2;
    private RequestBody body;

    public PostRequestBuilder(String url) {
        url2 = url;
    }

    @Override
    public RequestCall build() {
        return new PostRequest(body, tag2, url2, url, tag, params, headers, timeout).build();
    }

    public PostRequestBuilder setTag(String tag) {
        this.tag2 = tag;
        return this;
    }

    public PostRequestBuilder setBody(RequestBody body) {
        this.body = body;
        return this;
    }
}
