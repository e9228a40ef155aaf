// Stand-in for JPush's JPushMessage: the result of a tag or alias operation, as handed to
// JPushMessageReceiver; only the tags are kept.
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {
    private final Set<String> tags;

    public JPushMessage(Set<String> tags) {
        this.tags = tags;
    }

    public Set<String> getTags() {
        return tags;
    }
}
