package com.heytap.msp.push;

/**
 * Stand-in for the Heytap (OPPO) push SDK (com.heytap.msp.push, not served): a push service that
 * can't be had here, so this device supports none.
 */
public class HeytapPushManager {
    public static boolean isSupportPush() {
        return false;
    }

    public static void requestNotificationPermission() {
    }
}
