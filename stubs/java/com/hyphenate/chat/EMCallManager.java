package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.exceptions.HyphenateException;

/**
 * Stand-in for the Easemob IM SDK (com.hyphenate, not served): voice and video calls. No call
 * service can be had here: an incoming call is made by {@link #deliverIncomingCall} (a test's call),
 * which sends the incoming-call broadcast as the service would; answering and hanging up change the
 * call's state.
 */
public class EMCallManager {
    private final EMCallOptions callOptions = new EMCallOptions();
    private String caller;
    private boolean answered;

    public EMCallOptions getCallOptions() {
        return callOptions;
    }

    /** The action of the broadcast that tells the app of an incoming call. */
    public String getIncomingCallBroadcastAction() {
        return "com.hyphenate.action.incomingcall";
    }

    /**
     * The other side calls the logged-in user: the broadcast carries the caller ("from") and the
     * kind of call ("type": "video" or "voice").
     */
    public void deliverIncomingCall(Context context, String from, boolean video) {
        caller = from;
        answered = false;
        context.sendBroadcast(new Intent(getIncomingCallBroadcastAction())
                .setPackage(context.getPackageName())
                .putExtra("from", from)
                .putExtra("type", video ? "video" : "voice"));
    }

    /**
     * This only marks the call as answered; no audio or video connects, unlike in the Easemob
     * service.
     */
    public void answerCall() throws HyphenateException {
        if (caller == null) throw new HyphenateException("no incoming call");
        answered = true;
    }

    public void rejectCall() throws HyphenateException {
        if (caller == null || answered) throw new HyphenateException("no ringing call");
        caller = null;
    }

    /** Ends the current call; with none the service reports an error, as here. */
    public void endCall() throws HyphenateException {
        if (caller == null) throw new HyphenateException("no active call");
        caller = null;
        answered = false;
    }
}
