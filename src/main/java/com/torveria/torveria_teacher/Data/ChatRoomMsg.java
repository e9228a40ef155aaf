/*
 * An immutable value for one chat-room line, with no setters. The one-argument constructor builds
 * a line with no sender, and the three-argument one builds a user message.
 */
package com.torveria.torveria_teacher.Data;

/**
 * 聊天室消息: one line of the live chat room. A status line has no sender; a message carries the
 * sender's name and id, either of which may be null.
 */
public class ChatRoomMsg {
    private String msg;
    private String userName;
    private String userId;

    public ChatRoomMsg(String msg) {
        this.msg = msg;
    }

    public ChatRoomMsg(String msg, String userName, String userId) {
        this.msg = msg;
        this.userName = userName;
        this.userId = userId;
    }

    public String getMsg() {
        return msg;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }
}
