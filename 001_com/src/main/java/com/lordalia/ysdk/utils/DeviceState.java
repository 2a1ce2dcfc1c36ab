/*
 * Static readers for the app's label and icon through PackageManager, and for the orientation from
 * the current resources.
 */
package com.lordalia.ysdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The app's name and icon and the screen's orientation; the plugin uses it too.
 */
public class DeviceState {

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static Drawable getAppIcon(Context context) {
		return context.getApplicationInfo().loadIcon(context.getPackageManager());
	}

	/** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
	public static int getOrientation(Context context) {
		// Read from the current configuration, so it follows rotation and can also be 0 when
		// undefined.
		return context.getResources().getConfiguration().orientation;
	}
}
