/*
 * Measures and empties the app's internal and external cache folders by walking them recursively;
 * a missing external folder counts as zero and is skipped.
 */
package com.landetia.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache: its size and its clearing.
 */
public class CleanDataUtil {

    /**
     * The size of the internal and external cache folders, as "0K", "12.50KB", "3.20MB", ...
     */
    public static String getTotalCacheSize(Context context) {
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    /**
     * Empties the internal and external cache folders.
     */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A plain file gives its length; a folder sums its children, and an unreadable listing
        // (null) adds nothing.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied before each delete because File.delete fails on a folder that
            // is not empty; the two top folders themselves remain.
            deleteContents(child);
            child.delete();
        }
    }

    private static String formatSize(long size) {
        double kb = size / 1024.0;
        // Under 1024 bytes reads as "0K". Example: 12800 bytes is 12.5 KB, printed "12.50KB";
        // 3355443 bytes is 3276.8 KB, divided once to give "3.20MB".
        if (kb < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        int unit = 0;
        while (kb >= 1024 && unit < units.length - 1) {
            kb /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", kb, units[unit]);
    }
}
