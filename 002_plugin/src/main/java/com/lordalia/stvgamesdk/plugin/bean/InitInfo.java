/*
 * Reads the session token from the plugin's preferences, through a fresh PreferenceUitl on each
 * call.
 */
package com.lordalia.stvgamesdk.plugin.bean;

import android.content.Context;

import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;

/**
 * What the SDK's sign-in keeps for the plugin.
 */
public class InitInfo {
    /**
     * Whoever stores the token must use this same key.
     */
    public static final String KEY_USER_TK = "userTk";

    /** The signed-in user's session token, "" when nobody is signed in. */
    public static String getUserTk(Context context) {
        return PreferenceUitl.getInstance(context).getString(KEY_USER_TK, "");
    }
}
