/*
 * Gives game callback implementations a stored Context, and leaves every SDKInterface method to
 * subclasses.
 */
package com.lordalia.ysdk.business;

import android.content.Context;

import com.lordalia.ysdk.bridge.SDKInterface;

/**
 * Base of the game's SDK callbacks.
 */
public abstract class SDKCallback implements SDKInterface {

	protected Context mContext;

	public SDKCallback(Context context) {
		mContext = context;
	}
}
