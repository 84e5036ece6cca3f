package com.hyphenate.chat;

/**
 * Stand-in for the Easemob IM SDK (com.hyphenate, not served): the content of a message that carries
 * a file, at its address on the IM's file server.
 */
public abstract class EMFileMessageBody extends EMMessageBody {
    private String remoteUrl;

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }
}
