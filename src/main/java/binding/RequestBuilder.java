/*
 * Fluent base for request builders. Its setters store the url, tag, headers, timeout and params in
 * public fields and return the builder typed as the subclass, so calls chain without casts. Each
 * subclass's build turns those fields into a RequestCall.
 */
package binding;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络请求参数
 */

public abstract class RequestBuilder<T extends RequestBuilder>{

    public Object tag;
    public String url;
    public Map<String,String> headers;
    /**
     * Milliseconds, per setTimeout; 0 when never set.
     */
    public int timeout;
    public Map<String,String> params;


    public abstract RequestCall build();

    /**
     * Created lazily as a LinkedHashMap so insertion order is kept; a repeated key replaces the
     * earlier value.
     */
    public T addHeader(String key, String value){
        if(this.headers == null){
            this.headers = new LinkedHashMap<>();
        }
        this.headers.put(key, value);
        // This unchecked cast holds as long as each subclass passes itself as T, as in
        // PostFormBuilder extends RequestBuilder<PostFormBuilder>.
        return (T) this;
    }

    public T setHeaders(Map<String,String> headers){
        // Stores the caller's map itself, so later addHeader calls write into it; null clears all
        // headers.
        this.headers = headers;
        return (T) this;
    }


    public T setTimeout(int millis){
        // Stored as given, with no check for zero or negative values.
        this.timeout = millis;
        return (T) this;
    }

    public T setTag(Object tag){
        this.tag = tag;
        return (T) this;
    }

    public T setUrl(String url){
        this.url = url;
        return (T) this;
    }


}
