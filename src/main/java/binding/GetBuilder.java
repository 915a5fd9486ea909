package binding;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Entries in params are appended to the URL as query parameters in build.
 */
public class GetBuilder extends RequestBuilder<GetBuilder> implements RequestBuilderProvider {


    @Override
    public GetBuilder withHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @Override
    public RequestCall build() {
        // The same params map is also passed on to GetRequest after being appended.
        if (params != null) {
            url = appendParams(url, params);
        }
        return new GetRequest(url, tag, params, headers, timeout).build();
    }

    /**
     * Returns url unchanged when url or params is null or params is empty. Otherwise entries are
     * appended encoded, in map order; "/a" with {k=v} gives "/a?k=v".
     */
    public String appendParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        Set<String> keys = params.keySet();
        for (String key :
                keys) {
            builder.appendQueryParameter(key, params.get(key));
        }

        return builder.build().toString();
    }

    @Override
    public GetBuilder withHeader(String key, String val) {
        if (this.headers == null) {
            // LinkedHashMap keeps insertion order, which becomes the order the headers are sent in.
            this.headers = new LinkedHashMap();
        }

        this.headers.put(key, val);
        return this;
    }
}
