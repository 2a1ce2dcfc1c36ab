/*
 * Shows a short toast in the given context; each getInstance call builds a new wrapper, so nothing
 * is cached or shared between calls.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private final Context context;

    private ToastUtil(Context context) {
        this.context = context;
    }

    public static ToastUtil getInstance(Context context) {
        return new ToastUtil(context);
    }

    public void makeText(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
