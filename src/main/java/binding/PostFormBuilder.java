/*
 * Builds a form POST. With no files the params go into a url-encoded FormBody. Once addFile has
 * been called, everything goes into a multipart body, files first and params after them. build
 * hands the body to PostRequest with the method POST.
 */
package binding;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 封装表单 post 请求参数，添加文件后以 multipart 发送
 */
public class PostFormBuilder extends RequestBuilder<PostFormBuilder> {

    private MultipartBody.Builder multipart;

    public PostFormBuilder params(Map<String, String> params) {
        // Replaces any earlier params map rather than merging with it.
        this.params = params;
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        if (multipart == null) {
            // The multipart builder is created only with the first file, so a request without
            // files stays url-encoded.
            multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }
        multipart.addFormDataPart(name, filename,
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        if (multipart != null) {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    multipart.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            body = multipart.build();
        } else {
            // When params is null or empty, the form body is empty but is still sent.
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            body = form.build();
        }
        return new PostRequest(body, null, "POST", url, tag, params, headers, timeout).build();
    }
}
