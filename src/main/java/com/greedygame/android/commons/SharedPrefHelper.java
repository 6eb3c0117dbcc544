package com.greedygame.android.commons;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in one named, private SharedPreferences file.
 */
public class SharedPrefHelper {

    private final SharedPreferences mPrefs;

    public SharedPrefHelper(Context context, String prefName) {
        // Helpers made with the same name share one file.
        mPrefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void add(String key, String value) {
        // apply writes to disk in the background, but a get right after it already sees the new
        // value.
        mPrefs.edit().putString(key, value).apply();
    }

    /**
     * Returns null when nothing is kept under the key.
     */
    public String get(String key) {
        return mPrefs.getString(key, null);
    }
}
