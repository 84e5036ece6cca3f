package com.hjq.permissions;

import android.Manifest;

/**
 * Stand-in for XXPermissions' Permission (com.hjq.permissions, not served): the permission names
 * the app asks for.
 */
public final class Permission {
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Permission() {
    }
}
