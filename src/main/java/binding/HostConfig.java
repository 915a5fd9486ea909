package binding;

/**
 * 网关地址，按 BuildConfig.DEFAULT_FLAG 选择
 */
public class HostConfig {

    public static String getHost(boolean webSocket) {
        String host = BuildConfig.DEFAULT_FLAG ? "gateway-dev.example" : "gateway.example";
        return webSocket ? "ws://" + host + "/v3/socket" : "https://" + host + "/v3/";
    }
}
