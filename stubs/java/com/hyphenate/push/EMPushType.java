package com.hyphenate.push;

/** Stand-in for the Easemob IM SDK (com.hyphenate, not served): the push services it can use. */
public enum EMPushType {
    /**
     * Only two of the SDK's push types are here; the SDK also lists FCM and other phone makers'
     * services.
     */
    NORMAL, OPPOPUSH
}
