/*
 * Event-bus message with an item id, a praise flag and a praise count held as a string.
 */
package com.torveria.torveria_teacher.Business;

public class EventBusPraiseMsg {
    public boolean isPraise;
    public String count;

    public String id;

    public EventBusPraiseMsg(boolean isPraise, String count, String id) {
        this.isPraise = isPraise;
        this.count = count;
        this.id = id;
    }
}
