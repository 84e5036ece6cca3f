package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

/**
 * Stand-in for the Easemob IM SDK's client (com.hyphenate, not served). The IM service can't be
 * had here: this one keeps the session in memory, so the app's code runs as with a reachable
 * service.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private EMChatManager chatManager = new EMChatManager();
    private EMGroupManager groupManager = new EMGroupManager();
    private EMCallManager callManager = new EMCallManager();
    private String currentUser;
    private String nickname;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Starts the client as the app starts: a fresh session, with no user, conversations, listeners or call. */
    public void init(Context context) {
        chatManager = new EMChatManager();
        groupManager = new EMGroupManager();
        callManager = new EMCallManager();
        currentUser = null;
        nickname = null;
    }

    /** Logs in; an empty user name or password is refused as the service would. */
    public void login(String username, String password, EMCallBack callBack) {
        // Answers at once on the caller's thread for any non-empty password; the SDK checks with
        // the server and calls back later.
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            callBack.onError(101, "invalid user name or password");
            return;
        }
        currentUser = username;
        callBack.onSuccess();
    }

    /**
     * unbindToken is ignored here.
     */
    public void logout(boolean unbindToken, EMCallBack callBack) {
        currentUser = null;
        nickname = null;
        callBack.onSuccess();
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean updateCurrentUserNick(String nick) throws HyphenateException {
        if (currentUser == null) throw new HyphenateException("not logged in");
        nickname = nick;
        return true;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }
}
