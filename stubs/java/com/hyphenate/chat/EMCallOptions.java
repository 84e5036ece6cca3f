package com.hyphenate.chat;

/** Stand-in for the Easemob IM SDK (com.hyphenate, not served): the settings of calls. */
public class EMCallOptions {
    private boolean sendPushIfOffline;

    /**
     * The value is kept but never read. In Easemob, it makes the server push the call to a callee
     * who is offline.
     */
    public void setIsSendPushIfOffline(boolean sendPushIfOffline) {
        this.sendPushIfOffline = sendPushIfOffline;
    }
}
