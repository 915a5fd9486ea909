/*
 * Picks the dev or production gateway from the build flag, then returns either its WebSocket
 * endpoint or its HTTPS base url ending in /v3/.
 */
package binding;

/**
 * 网关地址，按 BuildConfig.USE_DEV_GATEWAY 选择
 */
public class HostConfig {

    public static String getHost(boolean webSocket) {
        String host = BuildConfig.USE_DEV_GATEWAY ? "gateway-dev.example" : "gateway.example";
        return webSocket ? "ws://" + host + "/v3/socket" : "https://" + host + "/v3/";
    }
}
