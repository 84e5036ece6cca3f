package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Easemob IM SDK (com.hyphenate, not served): the conversations of the session,
 * kept in memory. What the user sends is kept in its conversation; what the other side sends
 * arrives through {@link #deliverMessage} (a test's call), which keeps it and tells the listeners
 * on the main thread.
 */
public class EMChatManager {
    private final Map<String, EMConversation> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void loadAllConversations() {
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists && id != null) {
            conversation = new EMConversation(id);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** Keeps a message in its conversation without sending it. */
    public void saveMessage(EMMessage message) {
        getConversation(message.conversationId(), null, true).insert(message);
    }

    /** Sends a message of the logged-in user: kept in its conversation as sent. */
    public void sendMessage(EMMessage message) {
        if (!EMClient.getInstance().isLoggedInBefore()) {
            message.setStatus(EMMessage.Status.FAIL);
            return;
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        saveMessage(message);
    }

    /** A message that the other side sends: kept, then heard by the listeners on the main thread. */
    public void deliverMessage(EMMessage message) {
        message.setStatus(EMMessage.Status.SUCCESS);
        List<EMMessage> messages = Collections.singletonList(message);
        if (message.getType() == EMMessage.Type.CMD) {
            main.post(() -> {
                for (EMMessageListener listener : new ArrayList<>(listeners)) listener.onCmdMessageReceived(messages);
            });
            return;
        }
        saveMessage(message);
        main.post(() -> {
            for (EMMessageListener listener : new ArrayList<>(listeners)) listener.onMessageReceived(messages);
        });
    }
}
