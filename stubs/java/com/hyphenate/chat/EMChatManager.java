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
 * on the main thread. The IM server's store of each group's messages outlives the sessions: the
 * app's backend reads a group's history from it ({@link #groupHistory}).
 */
public class EMChatManager {
    /** the IM server's store: the messages each group carried, in order, by group id */
    private static final Map<String, List<EMMessage>> server = new HashMap<>();

    private final Map<String, EMConversation> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Loads nothing here, so a session starts with no conversations; the SDK reads the saved
     * conversations from its local store.
     */
    public void loadAllConversations() {
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * The type argument is ignored here, unlike the SDK, which gives a new conversation that type.
     */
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
        // Done at once on the caller's thread here, with the status set to SUCCESS or FAIL before
        // the call returns; the SDK sends in the background and reports through the message's
        // status callback.
        if (!EMClient.getInstance().isLoggedInBefore()) {
            message.setStatus(EMMessage.Status.FAIL);
            return;
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        saveMessage(message);
        keepOnServer(message);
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
        keepOnServer(message);
        main.post(() -> {
            for (EMMessageListener listener : new ArrayList<>(listeners)) listener.onMessageReceived(messages);
        });
    }

    /** What the IM server keeps of the group [groupId]: the messages its members sent, in order. */
    public static List<EMMessage> groupHistory(String groupId) {
        synchronized (server) {
            List<EMMessage> kept = server.get(groupId);
            return kept == null ? new ArrayList<>() : new ArrayList<>(kept);
        }
    }

    /** Forgets every group's messages, as a fresh server (the app's backend names its groups anew). */
    public static void clearServer() {
        synchronized (server) {
            server.clear();
        }
    }

    private static void keepOnServer(EMMessage message) {
        if (message.getChatType() != EMMessage.ChatType.GroupChat) return;
        synchronized (server) {
            server.computeIfAbsent(message.getTo(), group -> new ArrayList<>()).add(message);
        }
    }
}
