/*
 * Constants for the production and development API base URLs and a stored auth-info key name.
 */
package binding;

/**
 * 接口地址与存储 key 配置
 */
public class ApiConfig {
    public static final String PROD_BASE_URL = "http://api.example/v3/";

    public static final String DEV_BASE_URL = "http://api-dev.example/v3/";

    public static final String AUTH_INFO = "auth_info";


}
