/*
 * Sends the installed versionCode, app id and channel to the update endpoint. The callback's
 * checkComplete runs when there is no update, when the request fails and when the dialog is
 * cancelled; after a download the dialog only changes status. When the player goes on, free space
 * is checked, the APK comes through CheckUpdateDownloader's shared instance, and the dialog is
 * switched to a result status.
 */
package com.lordalia.ysdk.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.lordalia.stvgamesdk.plugin.net.Api;
import com.lordalia.stvgamesdk.plugin.net.JsonCallback;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.LOG;
import com.lordalia.ysdk.window.ComfirmDialog;

import java.io.File;

/**
 * Asks the server for a newer app version and, when there is one, offers it in ComfirmDialog.
 */
public class CheckUpdate {

	private static final String TAG = "CheckUpdate";
	private static CheckUpdate mInstance;
	/**
	 * The dialog last shown; the download callbacks read this field, not a captured local.
	 */
	private ComfirmDialog mDialog;

	public interface CheckUpdateCallback {
		void checkComplete();
	}

	public static synchronized CheckUpdate getInstance() {
		if (mInstance == null) {
			mInstance = new CheckUpdate();
		}
		return mInstance;
	}

	public void init(final Activity activity, final CheckUpdateCallback callback) {
		// Stays 0 if the package lookup fails, and 0 is still sent.
		int versionCode = 0;
		try {
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LOG.e(TAG, e.getMessage());
		}
		String url = ApiConstant.getServerUrl(activity) + "update/app?appId=" + ApiConstant.getAppid(activity)
				+ "&channel=" + ChannelUtils.getXiaoYSDKChannel(activity) + "&versionCode=" + versionCode;
		Api.get(url, null, null, new JsonCallback<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {
				// The response must carry hasNew, while url and size are read only when it is
				// true.
				if (response.get("hasNew").getAsBoolean()) {
					showDialog(activity, response.get("url").getAsString(), response.get("size").getAsLong(), callback);
				} else {
					callback.checkComplete();
				}
			}

			@Override
			public void onError(Exception e) {
				LOG.e(TAG, "update check failed: " + e.getMessage());
				callback.checkComplete();
			}
		});
	}

	private void showDialog(Activity activity, final String url, final long size, final CheckUpdateCallback callback) {
		// The file is named after the URL's last path segment under files/update, so a URL ending
		// in /game.apk gives files/update/game.apk. A URL with no slash keeps its whole text,
		// since lastIndexOf returns -1.
		final File apkFile = new File(activity.getFilesDir(), "update/" + url.substring(url.lastIndexOf('/') + 1));
		mDialog = new ComfirmDialog(activity, new ComfirmDialog.ComfirmCallback() {

			@Override
			public void cancle() {
				callback.checkComplete();
			}

			@Override
			public void setting(int status) {
			}

			@Override
			public void goOn() {
				// The folder is made first, because getUsableSpace returns 0 for a path that does
				// not exist, which would always look like no space.
				apkFile.getParentFile().mkdirs();
				// Compares the free bytes with the size the server reported; for example, 50 MB
				// free against a size of 60 MB selects NO_STROAGE.
				if (apkFile.getParentFile().getUsableSpace() < size) {
					// Posted, as goOn may run inside the dialog's constructor, before the dialog is kept.
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							mDialog.setStatus(ComfirmDialog.NO_STROAGE);
						}
					});
					return;
				}
				// Using the shared instance keeps this download's progress in the UpdateState that
				// its getUpdateState returns.
				CheckUpdateDownloader.getInstance().download(url, apkFile, new UpdateDownloader.DownloadListener() {

					@Override
					public void onComplete(File file) {
						// The file is given before DOWNLOAD_COMPLETE is set, so it is already
						// there when the status changes.
						mDialog.setCompleteFile(file);
						mDialog.setStatus(ComfirmDialog.DOWNLOAD_COMPLETE);
					}

					@Override
					public void onFail() {
						mDialog.setStatus(ComfirmDialog.NET_ERROR);
					}
				});
			}
		});
		mDialog.show();
	}
}
