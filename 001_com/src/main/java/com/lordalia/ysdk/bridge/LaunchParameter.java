/*
 * Carries the game's activity and its SDKInterface into SDKCore.main; the interface is set after
 * construction and stays null until setSdkInterface runs.
 */
package com.lordalia.ysdk.bridge;

import android.app.Activity;

/**
 * What the game hands SDKCore.main: its activity and its callbacks.
 */
public class LaunchParameter {

	private Activity mActivity;
	private SDKInterface mSdkInterface;

	public LaunchParameter(Activity activity) {
		mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public SDKInterface getSdkInterface() {
		return mSdkInterface;
	}

	public void setSdkInterface(SDKInterface sdkInterface) {
		mSdkInterface = sdkInterface;
	}
}
