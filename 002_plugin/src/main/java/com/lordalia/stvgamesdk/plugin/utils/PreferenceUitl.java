/*
 * Wraps the plugin's private "stvgamesdk_plugin" preferences; each getInstance opens a new wrapper
 * on the same file.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUitl {
    private final SharedPreferences preferences;

    private PreferenceUitl(Context context) {
        preferences = context.getSharedPreferences("stvgamesdk_plugin", Context.MODE_PRIVATE);
    }

    public static PreferenceUitl getInstance(Context context) {
        return new PreferenceUitl(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk later, but a following getString already sees the new value.
        preferences.edit().putString(key, value).apply();
    }
}
