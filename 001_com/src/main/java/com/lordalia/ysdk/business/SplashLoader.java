/*
 * Puts the cached splash image into the view, then fetches the server's splash over the same file.
 * The new image is seen only on a later call.
 */
package com.lordalia.ysdk.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.core.UpdateDownloader;
import com.lordalia.ysdk.utils.LOG;

import java.io.File;

/**
 * Shows the splash image kept at a path, else leaves the layout's default, and fetches the current
 * one from the server into that path for the next start.
 */
public class SplashLoader {

	private static final String TAG = "SplashLoader";
	private static SplashLoader mInstance;
	private Context mContext;
	private String mPath;

	/**
	 * A single shared instance; each call replaces its context and path, so the latest caller's
	 * path wins.
	 */
	public static synchronized SplashLoader getInstance(Context context, String path) {
		if (mInstance == null) {
			mInstance = new SplashLoader();
		}
		mInstance.mContext = context.getApplicationContext();
		mInstance.mPath = path;
		return mInstance;
	}

	public void setImage(ImageView imageView, String appId, String channel) {
		// decodeFile returns null when the file is missing or is not an image, and the view then
		// keeps its layout image.
		Bitmap bitmap = BitmapFactory.decodeFile(mPath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		String url = ApiConstant.getServerUrl(mContext) + "splash?appId=" + appId + "&channel=" + channel;
		// A fresh downloader rather than the shared one, so it never replaces the plugin
		// download's state or call.
		new UpdateDownloader().download(url, new File(mPath), new UpdateDownloader.DownloadListener() {

			@Override
			public void onComplete(File file) {
				LOG.i(TAG, "splash kept for the next start: " + file);
			}

			@Override
			public void onFail() {
				LOG.i(TAG, "no new splash");
			}
		});
	}
}
