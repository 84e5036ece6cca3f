package com.hyphenate.easeui.utils;

import com.hyphenate.easeui.domain.EaseUser;

/**
 * Stand-in for Easemob's easeui (com.hyphenate.easeui, not served): a user's profile, which comes
 * from a profile provider; the app sets none, so no user has one.
 */
public class EaseUserUtils {
    public static EaseUser getUserInfo(String username) {
        return null;
    }
}
