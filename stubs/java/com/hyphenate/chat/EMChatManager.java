package com.hyphenate.chat;

/** Stand-in for the Easemob IM SDK (com.hyphenate, not served): the conversations of the session. */
public class EMChatManager {
    public void loadAllConversations() {
    }
}
