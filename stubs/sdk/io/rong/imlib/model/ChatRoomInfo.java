// Stand-in for RongCloud IMLib's ChatRoomInfo: how many are in a chat room.
package io.rong.imlib.model;

public class ChatRoomInfo {
    /**
     * Only ascending order here; IMLib also has RC_CHAT_ROOM_MEMBER_DESC.
     */
    public enum ChatRoomMemberOrder {
        RC_CHAT_ROOM_MEMBER_ASC
    }

    private final int totalMemberCount;

    public ChatRoomInfo(int totalMemberCount) {
        this.totalMemberCount = totalMemberCount;
    }

    public int getTotalMemberCount() {
        return totalMemberCount;
    }
}
