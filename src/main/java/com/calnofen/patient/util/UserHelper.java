/*
 * Keeps the signed-in user's session values under fixed preference keys and ties them to the chat
 * client and to a push alias. Both save methods write the same five keys, and loginIM and setAlias
 * read the stored account back, so they need a save first. removeLogin logs out of chat and
 * deletes the alias before it clears the keys, because deleteAlias reads the account key that the
 * clearing removes.
 */
package com.calnofen.patient.util;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.calnofen.patient.MyApplication;
import com.calnofen.patient.model.PhoneLoginResult;
import com.calnofen.patient.model.WxLoginModel;

public class UserHelper {
    /**
     * A null response returns at once, so the values stored before stay in place.
     */
    public static void savePhoneLogin(PhoneLoginResult.DataBean data) {
        if (data == null) return;

        PreferenceManager.commitString("user token", data.getToken());
        // The numeric status is stored as text through String.valueOf.
        PreferenceManager.commitString("user status", String.valueOf(data.getStatus()));
        PreferenceManager.commitString("im account", data.getImAccount());
        PreferenceManager.commitString("im password", data.getImPassWord());
        PreferenceManager.commitString("im nickname", data.getImNickName());
    }

    /**
     * Writes the same keys as savePhoneLogin, so whichever login ran last decides the stored
     * session.
     */
    public static void saveLogin(WxLoginModel.DataBean data) {
        if (data == null) return;

        PreferenceManager.commitString("user token", data.getToken());
        PreferenceManager.commitString("user status", String.valueOf(data.getStatus()));
        PreferenceManager.commitString("im account", data.getImAccount());
        PreferenceManager.commitString("im password", data.getImPassWord());
        PreferenceManager.commitString("im nickname", data.getImNickName());
    }

    public static void removeLogin() {
        // These two calls must come before the key removal below, since deleteAlias looks up the
        // alias from the stored account.
        logoutIM(true);
        deleteAlias();

        PreferenceManager.removeKey("user token");
        PreferenceManager.removeKey("user status");
        PreferenceManager.removeKey("im account");
        PreferenceManager.removeKey("im password");
        PreferenceManager.removeKey("im nickname");
    }

    public static void loginIM() {
        // If no save has run, these reads return whatever the preference store gives for a missing
        // key.
        String username = PreferenceManager.getString("im account");
        String password = PreferenceManager.getString("im password");
        // The login finishes asynchronously, and the outcome is only logged through the callback.
        EMClient.getInstance().login(username, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Groups and conversations are loaded only after a successful login, and then the
                // nickname is set only when one is stored.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                String nickname = PreferenceManager.getString("im nickname");
                try {
                    if (!TextUtils.isEmpty(nickname))
                        EMClient.getInstance().updateCurrentUserNick(nickname);
                } catch (HyphenateException e) {
                    // A failed nickname update is printed and does not undo the login.
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                android.util.Log.e("im progress:", status);
            }

            @Override
            public void onError(int code, String message) {
                android.util.Log.e("im code:", message);
            }
        });
    }

    public static void logoutIM(boolean unbindDeviceToken) {
        // Any active call is ended first, and endCall swallows its own exceptions, so the logout
        // below still runs.
        endCall();
        EMClient.getInstance().logout(unbindDeviceToken, new EMCallBack() {
            @Override
            public void onSuccess() {
                android.util.Log.d("IM logout:", "success");
            }

            @Override
            public void onProgress(int progress, String status) {
                android.util.Log.e("IM logout progress:", status);
            }

            @Override
            public void onError(int code, String message) {
                android.util.Log.e("IM logout code:", message);
            }
        });
    }

    /**
     * Catches every Exception from ending the call, including when no call is active.
     */
    static void endCall() {
        try {
            EMClient.getInstance().callManager().endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAlias() {
        TagAliasOperatorHelper.TagAliasBean bean = new TagAliasOperatorHelper.TagAliasBean();
        bean.action = TagAliasOperatorHelper.ACTION_SET;
        // The push alias is the chat account, so setAlias and deleteAlias act on the same alias
        // only while that key is unchanged.
        String alias = PreferenceManager.getString("im account");
        bean.alias = alias;
        bean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(MyApplication.context, 1, bean);
    }

    public static void deleteAlias() {
        TagAliasOperatorHelper.TagAliasBean bean = new TagAliasOperatorHelper.TagAliasBean();
        bean.action = TagAliasOperatorHelper.ACTION_DELETE;
        String alias = PreferenceManager.getString("im account");
        bean.alias = alias;
        bean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(MyApplication.context, 1, bean);
    }

    public static String getToken() {
        return PreferenceManager.getString("user token");
    }

    /**
     * Replaces only the token and leaves the other four keys as they were.
     */
    public static void saveToken(String token) {
        PreferenceManager.commitString("user token", token);
    }
}
