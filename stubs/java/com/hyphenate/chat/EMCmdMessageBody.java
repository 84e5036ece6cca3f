package com.hyphenate.chat;

/** Stand-in for the Easemob IM SDK (com.hyphenate, not served): a command message's action. */
public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }
}
