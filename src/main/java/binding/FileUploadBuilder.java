/*
 * Adds a file and its media type to the shared RequestBuilder fields, and build hands all of them
 * to an UploadRequest to produce the RequestCall.
 */
package binding;

import java.io.File;

import okhttp3.MediaType;

/**
 * 封装 upload 请求参数
 */
public class FileUploadBuilder extends RequestBuilder<FileUploadBuilder> {

    private File file;
    private MediaType mediaType;

    @Override
    public RequestCall build() {
        // url, tag, params, headers and timeout come from RequestBuilder. file and mediaType stay
        // null unless their setters ran first.
        return new UploadRequest(url, tag, params, headers, file, mediaType, timeout)
                .build();
    }

    public RequestBuilder setFile(File file) {
        this.file = file;
        return this;
    }

    public RequestBuilder setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }
}
