package com.hyphenate.chat;

/** Stand-in for the Easemob IM SDK (com.hyphenate, not served): the content of a message. */
public abstract class EMMessageBody {
}
