/*
 * Event-bus message pairing a user id with that user's new attention flag.
 */
package com.torveria.torveria_teacher.Business;

public class EventBusAttentionMsg {

    public String userId;
    public boolean attention;

    public EventBusAttentionMsg(String userId, boolean attention) {
        this.userId = userId;
        this.attention = attention;
    }
}
