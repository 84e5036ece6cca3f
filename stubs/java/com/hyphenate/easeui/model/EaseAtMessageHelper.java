package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Easemob's easeui (com.hyphenate.easeui, not served): the group messages that mention
 * the logged-in user (attribute "em_at_list", a user name or "ALL"), and the groups marked so.
 */
public class EaseAtMessageHelper {
    private static final EaseAtMessageHelper INSTANCE = new EaseAtMessageHelper();
    private final Set<String> atMeGroups = new HashSet<>();

    public static EaseAtMessageHelper get() {
        return INSTANCE;
    }

    public boolean isAtMeMsg(EMMessage message) {
        // Only a single string is read here; easeui also takes a JSON array of user names in
        // em_at_list.
        String at = message.getStringAttribute("em_at_list", null);
        boolean atMe = at != null && (at.equals("ALL") || at.equals(EMClient.getInstance().getCurrentUser()));
        if (atMe) atMeGroups.add(message.getTo());
        return atMe;
    }

    public void removeAtMeGroup(String groupId) {
        atMeGroups.remove(groupId);
    }
}
