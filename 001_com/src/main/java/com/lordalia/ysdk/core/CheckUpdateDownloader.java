/*
 * A separate singleton for the APK, so its call and progress never replace the plugin
 * downloader's. resetState cancels the call, whose listener then hears nothing, and starts a zero
 * state.
 */
package com.lordalia.ysdk.core;

/**
 * The app update's downloader: UpdateDownloader's logic with an instance of its own.
 */
public class CheckUpdateDownloader extends UpdateDownloader {

	private static CheckUpdateDownloader mInstance;

	public static synchronized CheckUpdateDownloader getInstance() {
		if (mInstance == null) {
			mInstance = new CheckUpdateDownloader();
		}
		return mInstance;
	}

	/** Stops a running download and clears the state. */
	public void resetState() {
		if (mCall != null) {
			mCall.cancel();
			mCall = null;
		}
		mUpdateState = new UpdateState();
	}
}
