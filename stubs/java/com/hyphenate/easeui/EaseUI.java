package com.hyphenate.easeui;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.model.EaseNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Easemob's easeui (com.hyphenate.easeui, not served): the notifier and the chat
 * screens in front, which the app reports through pushActivity and popActivity.
 */
public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();
    private EaseNotifier notifier;
    private final List<Activity> activities = new ArrayList<>();

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    /** Starts the IM client and the notifier as the app starts. */
    public void init(Context context) {
        EMClient.getInstance().init(context);
        activities.clear();
        notifier = new EaseNotifier(context.getApplicationContext());
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    public void pushActivity(Activity activity) {
        if (!activities.contains(activity)) activities.add(0, activity);
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    public boolean hasForegroundActivies() {
        return !activities.isEmpty();
    }
}
