/*
 * Event-bus message pairing an item id with a comment count.
 */
package com.torveria.torveria_teacher.Business;

public class EventBusCommitMsg {
    public int count;
    public String id;

    public EventBusCommitMsg(int count, String id) {
        this.count = count;
        this.id = id;
    }
}
