package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush Android SDK (cn.jpush.android.api, not served): the push service can't
 * be had here, so the alias is only kept in memory.
 */
public class JPushInterface {
    private static String alias;

    /**
     * Nothing reaches a push server and no result comes back, unlike JPush, which reports the
     * alias outcome to a JPushMessageReceiver.
     */
    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }
}
