package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions' OnPermission (com.hjq.permissions, not served): what a request
 * granted (all: every permission asked for) and what it denied (never: denied for good).
 */
public interface OnPermission {
    void hasPermission(List<String> granted, boolean all);

    void noPermission(List<String> denied, boolean never);
}
