/*
 * GET request built on the base class's builder. It never has a body, so buildRequest ignores its
 * argument.
 */
package binding;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * GET 请求
 */
public class GetRequest extends BaseRequest {

    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, headers, params, id);
    }

    @Override
    protected RequestBody createRequestBody() {
        return null;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return builder.get().build();
    }
}
