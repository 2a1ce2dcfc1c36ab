/*
 * Makes a GradientDrawable filled with one colour, with corners rounded by radius pixels.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class SelectorUtil {

    /** A rounded rectangle of the colour. */
    public static Drawable getDrawable(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }
}
