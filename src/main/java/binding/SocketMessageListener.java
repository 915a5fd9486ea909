/*
 * Receives WebSocketConnection's events as text, plus a code that tells messages from failures.
 */
package binding;

/**
 * WebSocketConnection 的消息回调：code 202 为文本消息
 */
public interface SocketMessageListener {
    void onMessage(String text, String extra, int code);
}
