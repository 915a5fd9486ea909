/*
 * Opens a WebSocket as soon as it is constructed, on the client from HttpClientHolder. Each param
 * is appended as a query parameter; for example, {uid=7} turns url into url?uid=7. Text frames
 * reach the listener with code 202. A failure reaches it once with its message and code 500.
 */
package binding;

import android.net.Uri;

import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 长连接：创建时即在共享的 client 上打开，参数作为查询串；每条文本消息以 code 202 回调，
 * 失败以 code 500 回调一次
 */
public class WebSocketConnection {
    public static final int CODE_MESSAGE = 202;
    public static final int CODE_FAILURE = 500;

    public WebSocketConnection(String url, Map<String, Object> params, SocketMessageListener listener) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Uri.Builder encodes each value, and a null value becomes the string "null".
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Request request = new Request.Builder().url(builder.build().toString()).build();
        HttpClientHolder.getInstance().getOkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                listener.onMessage(text, null, CODE_MESSAGE);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // The listener gets the throwable's message, which may be null; the response is
                // ignored.
                listener.onMessage(t.getMessage(), null, CODE_FAILURE);
            }
        });
    }
}
