package com.hyphenate.chat;

/** Stand-in for the Easemob IM SDK (com.hyphenate, not served): the groups of the session. */
public class EMGroupManager {
    /**
     * Loads nothing here; the SDK reads the saved groups from its local store.
     */
    public void loadAllGroups() {
    }
}
