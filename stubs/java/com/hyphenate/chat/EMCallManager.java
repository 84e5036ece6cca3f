package com.hyphenate.chat;

/** Stand-in for the Easemob IM SDK (com.hyphenate, not served): voice and video calls. */
public class EMCallManager {
    private boolean inCall;

    /** Ends the current call; with none the service reports an error, as here. */
    public void endCall() throws Exception {
        if (!inCall) throw new IllegalStateException("no active call");
        inCall = false;
    }
}
