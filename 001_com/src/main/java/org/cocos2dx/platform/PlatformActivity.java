/*
 * callPlatform takes the activity that last ran onCreate, wraps the arguments in a LuaMsgModel and
 * runs the named action on that activity's UI thread. Subclasses implement the five actions. A
 * call that arrives with no stored activity is logged and dropped, and an unknown action is
 * logged.
 */
package org.cocos2dx.platform;

import android.os.Bundle;

import com.lordalia.ysdk.utils.LOG;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's bridge from Lua to the platform SDK. The Lua game calls the static callPlatform
 * through the engine's Lua-Java bridge, which calls static Java methods only.
 */
public abstract class PlatformActivity extends Cocos2dxActivity {

	private static final String TAG = "PlatformActivity";
	/**
	 * Set in onCreate and cleared in onDestroy only while it is still this instance, so an older
	 * activity's destroy never clears a newer one.
	 */
	private static PlatformActivity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
	}

	@Override
	protected void onDestroy() {
		if (mActivity == this) {
			mActivity = null;
		}
		super.onDestroy();
	}

	/** Runs the action on the running activity, on the UI thread. */
	public static void callPlatform(final String action, final String args, final int luaCallback) {
		// Read once into a local, so the Runnable uses the same activity even if the field changes
		// before it runs.
		final PlatformActivity activity = mActivity;
		if (activity == null) {
			LOG.e(TAG, "no running activity for " + action);
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LuaMsgModel model = new LuaMsgModel(args, luaCallback);
				if ("initSdk".equals(action)) {
					activity.initSdk(model);
				} else if ("login".equals(action)) {
					activity.login(model);
				} else if ("logout".equals(action)) {
					activity.logout(model);
				} else if ("submitExtendData".equals(action)) {
					activity.submitExtendData(model);
				} else if ("buy".equals(action)) {
					activity.buy(model);
				} else {
					LOG.e(TAG, "unknown action " + action);
				}
			}
		});
	}

	protected abstract void initSdk(LuaMsgModel model);

	protected abstract void login(LuaMsgModel model);

	protected abstract void logout(LuaMsgModel model);

	protected abstract void submitExtendData(LuaMsgModel model);

	protected abstract void buy(LuaMsgModel model);
}
