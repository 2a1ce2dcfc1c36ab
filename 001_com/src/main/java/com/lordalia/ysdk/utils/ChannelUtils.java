/*
 * Reads a channel from manifest meta-data through ApiConstant and turns any value, numbers
 * included, into text.
 */
package com.lordalia.ysdk.utils;

import android.content.Context;

import com.lordalia.ysdk.constant.ApiConstant;

/**
 * The channels the app is published in, from the manifest's meta-data; "" when one is missing.
 */
public class ChannelUtils {

	public static String getXiaoYSDKChannel(Context context) {
		return getChannel(context, "XY_SDK_CHANNEL");
	}

	public static String getXiaoYChannel(Context context) {
		return getChannel(context, "XY_CHANNEL");
	}

	/**
	 * A numeric value such as 10 becomes the text 10; only a missing value becomes empty.
	 */
	private static String getChannel(Context context, String key) {
		Object channel = ApiConstant.getMetaData(context, key);
		return channel == null ? "" : String.valueOf(channel);
	}
}
