/*
 * Converts dp to pixels and tells a TV from other devices, using the context's resources or, when
 * the context is null, the system ones.
 */
package com.lordalia.stvgamesdk.plugin.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        // Rounds to nearest for positive values: 10 dp at density 1.5 is 15.0, plus 0.5 gives
        // 15.5, which the cast turns into 15.
        return (int) (dpValue * resources(context).getDisplayMetrics().density + 0.5f);
    }

    /** Anything but a TV counts as a phone; works without a context, as its callers pass null. */
    public static boolean isPhone(Context context) {
        int uiMode = resources(context).getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        return uiMode != Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private static Resources resources(Context context) {
        return context == null ? Resources.getSystem() : context.getResources();
    }
}
