package com.hyphenate.easeui.domain;

/** Stand-in for Easemob's easeui (com.hyphenate.easeui, not served): a user's profile. */
public class EaseUser {
    private final String nickname;

    /**
     * The argument is kept as the nickname here, while easeui's EaseUser is built from the user
     * name.
     */
    public EaseUser(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
