/*
 * Contract for adding one header or a map of headers; each method returns a RequestBuilder.
 */
package binding;

import java.util.Map;

/**
 * 代表注入请求header
 */

 public  interface RequestBuilderProvider {

     RequestBuilder  withHeader(String key, String value);

     RequestBuilder  withHeaders(Map<String, String> headers);
}
