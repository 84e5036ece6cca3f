/*
 * Provides static get and put helpers over one private SharedPreferences file named saveInfo,
 * opened lazily with the application context. The private constructor fills static fields, so
 * every helper first calls getInstance() to make sure they exist. All writes share one editor and
 * use apply(), which updates the in-memory values at once and writes to disk in the background.
 */
package com.calnofen.patient.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.landetia.DNJApplication;

/**
 * 临时数据以键值对方式本地存储
 */

public class PreferenceManager {

    private static final String PREFERENCE_NAME = "saveInfo";

    /**
     * Static and set only by the constructor; null until getInstance() has run once.
     */
    private static SharedPreferences mSharedPreferences;

    /**
     * One editor is reused for every write; each helper applies its change right after putting it.
     */
    private static SharedPreferences.Editor editor;

    private static PreferenceManager mPreferenceManager;


    private PreferenceManager(Context cxt) {
        mSharedPreferences = cxt.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
    }

    /**
     * Synchronized so two first callers still create only one instance.
     */
    private synchronized static PreferenceManager getInstance() {
        if (mPreferenceManager == null) {
            mPreferenceManager = new PreferenceManager(DNJApplication.getContext());
        }
        return mPreferenceManager;
    }

    public static void commitString(String key, String value) {
        getInstance();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(String key, String defValue) {
        getInstance();
        // Returns the default when the key is absent; a value of another type under the same key
        // makes SharedPreferences throw ClassCastException.
        return mSharedPreferences.getString(key, defValue);
    }

    /**
     * Each one-argument getter falls back to "", 0, 0L or false when the key is absent.
     */
    public static String getString(String key) {
        getInstance();
        return mSharedPreferences.getString(key, "");
    }

    public static void commitInt(String key, int value) {
        getInstance();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(String key, int defValue) {
        getInstance();
        return mSharedPreferences.getInt(key, defValue);
    }

    public static int getInt(String key) {
        getInstance();
        return mSharedPreferences.getInt(key, 0);
    }

    public static void commitLong(String key, long value) {
        getInstance();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(String key, long defValue) {
        getInstance();
        return mSharedPreferences.getLong(key, defValue);
    }

    public static long getLong(String key) {
        getInstance();
        return mSharedPreferences.getLong(key, 0L);
    }

    public static void commitBoolean(String key, boolean value) {
        getInstance();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * The boxed return is built from SharedPreferences' primitive boolean, so it is never null.
     */
    public static Boolean getBoolean(String key, boolean defValue) {
        getInstance();
        return mSharedPreferences.getBoolean(key, defValue);
    }

    public static Boolean getBoolean(String key) {
        getInstance();
        return mSharedPreferences.getBoolean(key, false);
    }

    public static void removeKey(String key) {
        getInstance();
        editor.remove(key);
        editor.apply();
    }
    
    /**
     * Clears every key in the saveInfo file, including search history and any other values stored
     * through this class.
     */
    public static void removeAll() {
        getInstance();
        editor.clear();
        editor.apply();
    }

}
