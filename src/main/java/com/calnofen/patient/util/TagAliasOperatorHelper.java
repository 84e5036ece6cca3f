/*
 * Turns an alias request bean into the matching JPush call, either setting or deleting the alias.
 * One shared instance is created lazily under the class lock.
 */
package com.calnofen.patient.util;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送 别名操作
 */
public class TagAliasOperatorHelper {
    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;

    private static TagAliasOperatorHelper instance;

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    /**
     * 处理别名设置和删除
     */
    public void handleAction(Context context, int sequence, TagAliasBean bean) {
        // Nothing happens for a null bean, for a bean not marked as an alias action, or for an
        // action other than ACTION_SET or ACTION_DELETE.
        if (bean == null || !bean.isAliasAction) return;
        switch (bean.action) {
            case ACTION_SET:
                // sequence is passed on unchanged, so the caller can pair the push service's later
                // result with this request.
                JPushInterface.setAlias(context, sequence, bean.alias);
                break;
            case ACTION_DELETE:
                JPushInterface.deleteAlias(context, sequence);
                break;
            default:
                break;
        }
    }

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }
}
