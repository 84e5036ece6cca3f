package com.hyphenate.push;

/**
 * Stand-in for the Easemob IM SDK (com.hyphenate, not served): the push service in use. No phone
 * maker's push service can be had here, so it is the IM's own.
 */
public class EMPushHelper {
    private static final EMPushHelper INSTANCE = new EMPushHelper();

    public static EMPushHelper getInstance() {
        return INSTANCE;
    }

    public EMPushType getPushType() {
        return EMPushType.NORMAL;
    }
}
