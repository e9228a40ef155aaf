// Stand-in for RongCloud IMLib's Message: a message content addressed to a conversation (here a
// chat room id; chat rooms are the only kind here), with the id of the user who sent it once it is sent.
package io.rong.imlib.model;

public class Message {
    private String targetId;
    private MessageContent content;
    private String senderUserId;

    /**
     * type is not kept here, unlike IMLib, whose Message records its conversation type.
     */
    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.content = content;
        return message;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }
}
