/*
 * Decodes a drawable resource into a Bitmap through the context's resources; BitmapFactory returns
 * null when it can't decode.
 */
package com.lordalia.stvgamesdk.plugin.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    public static Bitmap createBitmapFromResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
