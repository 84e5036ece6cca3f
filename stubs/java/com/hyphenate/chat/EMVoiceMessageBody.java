package com.hyphenate.chat;

import java.io.File;

/** Stand-in for the Easemob IM SDK (com.hyphenate, not served): a voice message's content. */
public class EMVoiceMessageBody extends EMFileMessageBody {
    /**
     * The file and the length are both ignored here; the SDK's body keeps them.
     */
    public EMVoiceMessageBody(File voiceFile, int timeLength) {
    }
}
