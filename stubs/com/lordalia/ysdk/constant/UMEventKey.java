package com.lordalia.ysdk.constant;

import com.lordalia.ysdk.bridge.SDKInterface;
import com.lordalia.ysdk.utils.LOG;

/**
 * Stand-in for the SDK's analytics (the analytics service is not part of this project): it logs
 * each event under the tag "UMEventKey". The SDKInterface may be null.
 */
public class UMEventKey {

	public static void onEvent(SDKInterface sdkInterface, String key) {
		LOG.i("UMEventKey", key);
	}

	public static void onEvent(SDKInterface sdkInterface, String key, int value) {
		LOG.i("UMEventKey", key + "=" + value);
	}
}
