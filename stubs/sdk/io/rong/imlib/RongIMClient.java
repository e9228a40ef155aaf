// Stand-in for RongCloud IMLib's RongIMClient (2.x API): the chat service is not here, so this is
// a small working one whose chat rooms live in the process. connect takes the token as the user's
// id (an empty token is incorrect); a connected client joins and quits rooms (a room exists once
// someone joins it), asks a room's member count, and sends text messages into a room it is in;
// each room keeps the messages sent into it (getChatRoomMessages). The callers have one client
// (getInstance) with process-wide listeners, so another connected client is represented by
// deliver: a message another user sends into a room (that user then counts as a member) reaches
// the receive listener when this client is in that room. Callbacks run on the main thread; the
// receive listener runs on the thread that delivers, as the service's own thread would.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Message;

public class RongIMClient {

    /**
     * Only these three values exist here, with no numeric codes; IMLib's ErrorCode has many more,
     * each with its value and message.
     */
    public enum ErrorCode {
        NOT_CONNECTED, NOT_IN_CHATROOM, CHATROOM_NOT_EXIST
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T result);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public interface ChatRoomActionListener {
        void onJoining(String chatRoomId);

        void onJoined(String chatRoomId);

        void onQuited(String chatRoomId);

        void onError(String chatRoomId, ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /** A chat room: the ids of its members and the messages sent into it. */
    private static class ChatRoom {
        final Set<String> members = new LinkedHashSet<>();
        final List<Message> messages = new ArrayList<>();
    }

    private static final Map<String, ChatRoom> rooms = new HashMap<>();
    private static final RongIMClient instance = new RongIMClient();
    private static ChatRoomActionListener chatRoomActionListener;
    private static OnReceiveMessageListener receiveMessageListener;

    private String userId;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * connect never calls onError in this stub; in IMLib it reports failures such as network
     * errors through it.
     */
    public static void connect(final String token, final ConnectCallback callback) {
        synchronized (rooms) {
            if (instance.userId != null) {
                for (ChatRoom room : rooms.values()) {
                    room.members.remove(instance.userId);
                }
            }
            instance.userId = TextUtils.isEmpty(token) ? null : token;
        }
        instance.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(token);
                }
            }
        });
    }

    public static void setChatRoomActionListener(ChatRoomActionListener listener) {
        chatRoomActionListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    /** Stored history is not pulled on joining, so defMessageCount is not used. */
    public void joinChatRoom(final String chatRoomId, int defMessageCount, final OperationCallback callback) {
        final ErrorCode error;
        synchronized (rooms) {
            if (userId == null) {
                error = ErrorCode.NOT_CONNECTED;
            } else {
                error = null;
                ChatRoom room = rooms.get(chatRoomId);
                if (room == null) {
                    room = new ChatRoom();
                    rooms.put(chatRoomId, room);
                }
                room.members.add(userId);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                ChatRoomActionListener listener = chatRoomActionListener;
                if (error != null) {
                    if (listener != null) {
                        listener.onError(chatRoomId, error);
                    }
                    if (callback != null) {
                        callback.onError(error);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onJoining(chatRoomId);
                    listener.onJoined(chatRoomId);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public void quitChatRoom(final String chatRoomId, final OperationCallback callback) {
        final ErrorCode error;
        synchronized (rooms) {
            ChatRoom room = rooms.get(chatRoomId);
            if (userId == null) {
                error = ErrorCode.NOT_CONNECTED;
            } else if (room == null || !room.members.remove(userId)) {
                error = ErrorCode.NOT_IN_CHATROOM;
            } else {
                error = null;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (error == null && chatRoomActionListener != null) {
                    chatRoomActionListener.onQuited(chatRoomId);
                }
                if (callback == null) {
                    return;
                }
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    /** Members are counted, not listed, so defMemberCount and order are not used. */
    public void getChatRoomInfo(String chatRoomId, int defMemberCount, ChatRoomInfo.ChatRoomMemberOrder order,
                                final ResultCallback<ChatRoomInfo> callback) {
        final ErrorCode error;
        int count = 0;
        synchronized (rooms) {
            ChatRoom room = rooms.get(chatRoomId);
            if (userId == null) {
                error = ErrorCode.NOT_CONNECTED;
            } else if (room == null) {
                error = ErrorCode.CHATROOM_NOT_EXIST;
            } else {
                error = null;
                count = room.members.size();
            }
        }
        final ChatRoomInfo info = new ChatRoomInfo(count);
        post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(info);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    /** No push notifications here, so pushContent and pushData are not used. */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        final ErrorCode error;
        synchronized (rooms) {
            ChatRoom room = rooms.get(message.getTargetId());
            if (userId == null) {
                error = ErrorCode.NOT_CONNECTED;
            } else if (room == null || !room.members.contains(userId)) {
                error = ErrorCode.NOT_IN_CHATROOM;
            } else {
                error = null;
                message.setSenderUserId(userId);
                room.messages.add(message);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                callback.onAttached(message);
                if (error == null) {
                    callback.onSuccess(message);
                } else {
                    callback.onError(message, error);
                }
            }
        });
    }

    /**
     * What another client connected as fromUserId does when it sends message into the room
     * message.getTargetId(): the room keeps it, the sender counts as a member, and the receive
     * listener gets it if this client is in that room.
     */
    public static void deliver(String fromUserId, Message message) {
        boolean toThisClient;
        synchronized (rooms) {
            ChatRoom room = rooms.get(message.getTargetId());
            if (room == null) {
                room = new ChatRoom();
                rooms.put(message.getTargetId(), room);
            }
            room.members.add(fromUserId);
            message.setSenderUserId(fromUserId);
            room.messages.add(message);
            toThisClient = instance.userId != null && room.members.contains(instance.userId);
        }
        OnReceiveMessageListener listener = receiveMessageListener;
        if (toThisClient && listener != null) {
            // left is always 0 here, since each message is handed on alone and the listener's
            // return value is ignored; in IMLib left counts the messages still waiting in a batch.
            listener.onReceived(message, 0);
        }
    }

    /** The messages sent into a room so far, oldest first. */
    public static List<Message> getChatRoomMessages(String chatRoomId) {
        synchronized (rooms) {
            ChatRoom room = rooms.get(chatRoomId);
            return room == null ? new ArrayList<Message>() : new ArrayList<>(room.messages);
        }
    }

    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
