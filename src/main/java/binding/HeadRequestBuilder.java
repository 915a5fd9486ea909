/*
 * Builds a call through PostRequest with method "HEAD" and the inherited request fields.
 */
package binding;

public class HeadRequestBuilder extends GetBuilder {

    @Override
    public RequestCall build() {
        return new PostRequest(null, null, "HEAD", url, tag, params, headers, timeout).build();
    }
}
