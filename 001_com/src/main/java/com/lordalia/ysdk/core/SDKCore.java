/*
 * main stores the LaunchParameter that SdkHelper reads, then asks the server for the plugin
 * version and downloads the plugin when that version is newer than the stored one. The listener
 * gets onComplete after Launcher's fields are set, or onFail when the check or the download fails.
 * The stored version changes only after a completed download, so a failed one is retried at the
 * next start. Key and touch events are passed on to PluginMessage and never consumed.
 */
package com.lordalia.ysdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.gson.JsonObject;
import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.bean.PluginMessage;
import com.lordalia.stvgamesdk.plugin.net.Api;
import com.lordalia.stvgamesdk.plugin.net.JsonCallback;
import com.lordalia.ysdk.bridge.LaunchParameter;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.LOG;
import com.lordalia.ysdk.window.DownloadPluginDialog;

import java.io.File;

/**
 * Launches the SDK: brings the plugin resource up to date, then launches the plugin.
 */
public class SDKCore {

	private static final String TAG = "SDKCore";
	private static final String KEY_PLUGIN_VERSION = "plugin_version";
	private static LaunchParameter mLaunchParameter;

	public interface LaunchListener {
		void onComplete();

		void onFail();
	}

	public static LaunchParameter getLaunchParameter() {
		return mLaunchParameter;
	}

	public static void main(LaunchParameter launchParameter, final LaunchListener listener) {
		// Stored before any request, so SdkHelper calls work even if the plugin check fails later;
		// releaseSDK clears it.
		mLaunchParameter = launchParameter;
		final Activity activity = launchParameter.getActivity();
		final SharedPreferences preferences = activity.getSharedPreferences("ysdk", Context.MODE_PRIVATE);
		String url = ApiConstant.getServerUrl(activity) + "update/plugin?appId=" + ApiConstant.getAppid(activity)
				+ "&channel=" + ChannelUtils.getXiaoYSDKChannel(activity);
		Api.get(url, null, null, new JsonCallback<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {
				final int version = response.get("version").getAsInt();
				// A stored 0 means no plugin yet. An equal or lower server version skips the
				// download; for example, stored 3 and server 3 launch at once.
				if (version <= preferences.getInt(KEY_PLUGIN_VERSION, 0)) {
					launchPlugin(activity, listener);
					return;
				}
				// Dismissed here only on failure.
				final DownloadPluginDialog dialog = new DownloadPluginDialog(activity);
				dialog.show();
				// Each version gets its own file, files/plugin/<version>, so an older file is
				// never written over.
				File file = new File(activity.getFilesDir(), "plugin/" + version);
				// The shared instance, so its getUpdateState reports this download's progress.
				UpdateDownloader.getInstance().download(response.get("url").getAsString(), file,
						new UpdateDownloader.DownloadListener() {

							@Override
							public void onComplete(File file) {
								// apply writes the version in the background, and the launch does
								// not wait for it.
								preferences.edit().putInt(KEY_PLUGIN_VERSION, version).apply();
								launchPlugin(activity, listener);
							}

							@Override
							public void onFail() {
								dialog.dismiss();
								listener.onFail();
							}
						});
			}

			@Override
			public void onError(Exception e) {
				LOG.e(TAG, "plugin resource check failed: " + e.getMessage());
				listener.onFail();
			}
		});
	}

	private static void launchPlugin(Activity activity, LaunchListener listener) {
		// Launcher's static fields are filled from the manifest before the listener hears of
		// success.
		Launcher.mAppId = ApiConstant.getAppid(activity);
		Launcher.mChannel = ChannelUtils.getXiaoYSDKChannel(activity);
		Launcher.mServerUrl = ApiConstant.getServerUrl(activity);
		listener.onComplete();
	}

	/** The SDK consumes no event; it only tells the plugin which device the player uses. */
	public static boolean dispatchKeyEvent(KeyEvent event) {
		PluginMessage.pushDeviceTypeByKeyEvent(event);
		return false;
	}

	public static boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger lifting off the screen sends onDeviceTypeMessage(false); a stylus, a mouse
		// and every other touch send nothing.
		if (ev.getAction() == MotionEvent.ACTION_UP && ev.getToolType(ev.getActionIndex()) == MotionEvent.TOOL_TYPE_FINGER) {
			PluginMessage.onDeviceTypeMessage(false);
		}
		return false;
	}

	/**
	 * Only the stored parameter is cleared; a request already running keeps the references it
	 * captured.
	 */
	public static void releaseSDK() {
		mLaunchParameter = null;
	}
}
