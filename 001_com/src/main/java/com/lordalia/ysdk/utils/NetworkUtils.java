/*
 * Maps the active network reported by ConnectivityManager to a NetworkState.
 */
package com.lordalia.ysdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public enum NetworkState {
		NETWORN_NONE, NETWORN_WIFI, ETHERNET, NETWORN_MOBILE
	}

	/** The kind of the active network. */
	public static NetworkState getNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// No manager, no active network, or one not yet connected all count as none.
		if (info == null || !info.isConnected()) {
			return NetworkState.NETWORN_NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NetworkState.NETWORN_WIFI;
		case ConnectivityManager.TYPE_ETHERNET:
			return NetworkState.ETHERNET;
		// Every other connected type, such as mobile, Bluetooth or VPN, is reported as mobile.
		default:
			return NetworkState.NETWORN_MOBILE;
		}
	}
}
