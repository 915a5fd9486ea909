package binding;

import java.util.Map;

/**
 * 代表注入请求header
 */

 public  interface RequestBuilderProvider {

     /**
      * Returns the builder so header calls can be chained.
      */
     RequestBuilder2  withHeader(String key, String value);

     RequestBuilder2  withHeaders(Map<String, String> headers);
}
