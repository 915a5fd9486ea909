/*
 * Builds a POST request whose body is the given string. It is sent with the given media type, or
 * with text/plain UTF-8 when none is passed.
 */
package binding;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class TextRequest extends BaseRequest {
    private String content;
    private MediaType mediaType;

    private static MediaType defaultMediaType = MediaType.parse("text/plain;charset=utf-8");

    public TextRequest(String url, Object tag, Map<String, String> headers, Map<String, String> params, String content, MediaType mediaType, int id) {
        super(url, tag, headers, params, id);
        this.content = content;
        this.mediaType = mediaType;

        // The null check runs after super, so the base constructor has already run by the time the
        // IllegalArgumentException is thrown.
        if (null == content) {
            Require.illegalArgument("the content can not be null !");
        }
        if (null == this.mediaType) {
            this.mediaType = defaultMediaType;
        }
    }

    @Override
    public Request buildRequest(RequestBody requestBody) {
        // Always POST, using the builder prepared by BaseRequest.
        return builder.post(requestBody).build();
    }

    @Override
    public RequestBody createRequestBody() {
        return RequestBody.create(mediaType, content);
    }
}
