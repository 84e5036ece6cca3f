package com.hyphenate.chat;

import java.io.File;

/** Stand-in for the Easemob IM SDK (com.hyphenate, not served): a picture message's content. */
public class EMImageMessageBody extends EMFileMessageBody {
    /**
     * The file is ignored here; the SDK's body keeps its local path for sending.
     */
    public EMImageMessageBody(File imageFile) {
    }
}
