/*
 * download enqueues an OkHttp call, streams the body to the file on OkHttp's thread while counting
 * bytes into a fresh UpdateState, and posts the outcome to the main looper. Each download replaces
 * the instance's state and call, so getUpdateState and a cancel only reach the latest one. A
 * response outside 2xx or an IO error becomes onFail.
 */
package com.lordalia.ysdk.core;

import android.os.Handler;
import android.os.Looper;

import com.lordalia.ysdk.utils.LOG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file on a background thread and keeps its progress in an UpdateState; the plugin
 * resource goes through the shared instance.
 */
public class UpdateDownloader {

	private static final String TAG = "UpdateDownloader";
	/**
	 * One client for all instances, so they share its connection pool and threads.
	 */
	private static final OkHttpClient mClient = new OkHttpClient();
	private static UpdateDownloader mInstance;

	protected UpdateState mUpdateState = new UpdateState();
	protected Call mCall;

	public static synchronized UpdateDownloader getInstance() {
		if (mInstance == null) {
			mInstance = new UpdateDownloader();
		}
		return mInstance;
	}

	public UpdateState getUpdateState() {
		return mUpdateState;
	}

	/** Starts a new download; the listener is told on the main thread, unless the call is cancelled. */
	public void download(String url, final File file, final DownloadListener listener) {
		// A new state for each download. The callback writes to this local, so a later download
		// cannot mix its counts into it.
		final UpdateState state = new UpdateState();
		mUpdateState = state;
		mCall = mClient.newCall(new Request.Builder().url(url).build());
		mCall.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				LOG.e(TAG, "download failed: " + e.getMessage());
				report(call, listener, null);
			}

			@Override
			public void onResponse(Call call, Response response) {
				File done = null;
				try {
					if (response.isSuccessful()) {
						save(response, file, state);
						done = file;
					}
				} catch (IOException e) {
					LOG.e(TAG, "download failed: " + e.getMessage());
				} finally {
					// Closed in every case, which also releases the connection.
					response.close();
				}
				report(call, listener, done);
			}
		});
	}

	private void save(Response response, File file, UpdateState state) throws IOException {
		// contentLength is -1 when the length is unknown, and buildProgressInt then returns 0.
		state.fileLength = response.body().contentLength();
		file.getParentFile().mkdirs();
		InputStream in = response.body().byteStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				// Counted after each write; the volatile fields let another thread read progress
				// while this loop runs.
				state.currentLength += len;
			}
		} finally {
			out.close();
		}
	}

	private void report(final Call call, final DownloadListener listener, final File file) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// A cancelled call reports nothing, not even onFail.
				if (call.isCanceled()) {
					return;
				}
				if (file != null) {
					listener.onComplete(file);
				} else {
					listener.onFail();
				}
			}
		});
	}

	public interface DownloadListener {
		void onComplete(File file);

		void onFail();
	}

	public static class UpdateState {
		public volatile long fileLength;
		public volatile long currentLength;

		public int buildProgressInt() {
			// Percentage by integer division, multiplied first to keep precision; for example,
			// 3000 of 8000 bytes gives 37. A zero or unknown length gives 0.
			return fileLength <= 0 ? 0 : (int) (currentLength * 100 / fileLength);
		}
	}
}
