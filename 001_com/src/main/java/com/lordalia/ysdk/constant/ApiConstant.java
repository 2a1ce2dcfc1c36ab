/*
 * Reads values from the application's manifest meta-data through PackageManager. A missing value
 * becomes null, 0 or the text null, depending on the getter.
 */
package com.lordalia.ysdk.constant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's SDK settings, read from the manifest's meta-data.
 */
public class ApiConstant {

	private static final String KEY_APPID = "XY_APPID";
	private static final String KEY_SERVER = "XY_SDK_SERVER";

	public static Object getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Null when the package has no meta-data bundle or the lookup fails.
			return info.metaData == null ? null : info.metaData.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getAppid(Context context) {
		Object appId = getMetaData(context, KEY_APPID);
		// Only an Integer counts; a value stored as text yields 0.
		return appId instanceof Integer ? (Integer) appId : 0;
	}

	/** The SDK's server address, ending in "/". */
	public static String getServerUrl(Context context) {
		// String.valueOf turns a missing value into the text null, so the result is never a null
		// reference.
		return String.valueOf(getMetaData(context, KEY_SERVER));
	}
}
