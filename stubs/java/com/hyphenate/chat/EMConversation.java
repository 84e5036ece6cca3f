package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Easemob IM SDK (com.hyphenate, not served): the messages of one chat, in order. */
public class EMConversation {
    public enum EMConversationType { Chat, GroupChat }

    private final String id;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String id) {
        this.id = id;
    }

    public String conversationId() {
        return id;
    }

    public List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    void insert(EMMessage message) {
        messages.add(message);
    }
}
