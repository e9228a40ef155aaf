// Stand-in for RongCloud IMLib's Conversation: only the kind of conversation a message goes to.
package io.rong.imlib.model;

public class Conversation {
    /**
     * Only CHATROOM exists here; IMLib also has PRIVATE, GROUP and others.
     */
    public enum ConversationType {
        CHATROOM
    }
}
