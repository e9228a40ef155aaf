// Stand-in for JPush's CustomMessage: a custom (non-notification) push message, its text and its
// extra JSON, as handed to JPushMessageReceiver.onMessage.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
    public String extra;

    public CustomMessage(String message, String extra) {
        this.message = message;
        this.extra = extra;
    }
}
