/*
 * POST whose whole body is a single file, sent with the given media type, or
 * application/octet-stream when none is given. The constructor checks the file after the super
 * constructor has checked the url.
 */
package binding;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 上传文件：以文件内容作为 POST 的 body
 */
public class UploadRequest extends BaseRequest {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private File file;
    private MediaType mediaType;

    public UploadRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, File file, MediaType mediaType, int id) {
        super(url, tag, headers, params, id);
        this.file = file;
        this.mediaType = mediaType != null ? mediaType : OCTET_STREAM;
        if (file == null) {
            Require.illegalArgument("the file can not be null !");
        }
    }

    @Override
    protected RequestBody createRequestBody() {
        // The body refers to the file, which OkHttp reads when the request is written rather than
        // here.
        return RequestBody.create(mediaType, file);
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        return builder.post(requestBody).build();
    }
}
