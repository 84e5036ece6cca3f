package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Easemob IM SDK (com.hyphenate, not served): one message, its body, sides, times
 * and extra attributes.
 */
public class EMMessage {
    /**
     * Only four message types exist here; the Easemob SDK's Type also has VIDEO, LOCATION, FILE
     * and more.
     */
    public enum Type { TXT, IMAGE, VOICE, CMD }

    /**
     * There is no ChatRoom value here, unlike the SDK's ChatType.
     */
    public enum ChatType { Chat, GroupChat }

    public enum Status { CREATE, INPROGRESS, SUCCESS, FAIL }

    private final String msgId = UUID.randomUUID().toString();
    private final Type type;
    private EMMessageBody body;
    private String from;
    private String to;
    private boolean unread = true;
    private long msgTime = System.currentTimeMillis();
    private long localTime = msgTime;
    private ChatType chatType = ChatType.Chat;
    private Status status = Status.CREATE;
    private final Map<String, Object> attributes = new HashMap<>();

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type);
    }

    /** A text message from the logged-in user to [to] (a user, or a group for a group chat). */
    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = new EMMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.setFrom(EMClient.getInstance().getCurrentUser());
        message.setTo(to);
        message.setUnread(false);
        return message;
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Status status() {
        return status;
    }

    /**
     * Only boolean and String attributes can be set in this stub; the SDK also takes int, long and
     * JSON values.
     */
    public void setAttribute(String name, boolean value) {
        attributes.put(name, value);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    /** The extra attributes, by name. */
    public Map<String, Object> ext() {
        return attributes;
    }

    public String getStringAttribute(String name, String defaultValue) {
        Object value = attributes.get(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    /** The conversation the message belongs to: the group, or the other user of a one-to-one chat. */
    String conversationId() {
        if (chatType == ChatType.GroupChat || from == null || from.equals(EMClient.getInstance().getCurrentUser())) {
            return to;
        }
        return from;
    }
}
