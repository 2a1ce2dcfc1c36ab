/*
 * Scales sizes from a 1080-pixel reference to this screen's shorter side, which is measured once
 * per getInstance.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayHelper {
    /** Sizes in the plugin are given for a screen whose shorter side has this many pixels. */
    private static final int BASE_MIN_WIDTH = 1080;
    private final int minWidth;

    private DisplayHelper(Context context) {
        int[] size = getRealScreenSize(context);
        minWidth = Math.min(size[0], size[1]);
    }

    public static DisplayHelper getInstance(Context context) {
        return new DisplayHelper(context);
    }

    public int getSizeByMinWidth(int size) {
        // With a 720-pixel short side, 30 becomes 30 * 720 / 1080 = 20. Multiplying first keeps
        // precision, and the division truncates.
        return size * minWidth / BASE_MIN_WIDTH;
    }

    /** Width and height of the whole screen in pixels. */
    public static int[] getRealScreenSize(Context context) {
        // getRealMetrics counts the whole display, system bars included.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
