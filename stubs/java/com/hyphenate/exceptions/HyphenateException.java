package com.hyphenate.exceptions;

/** Stand-in for the Easemob IM SDK (com.hyphenate, not served): a failed IM request. */
public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
