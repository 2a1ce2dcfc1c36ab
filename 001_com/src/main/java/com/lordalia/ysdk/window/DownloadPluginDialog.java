/*
 * Shows a full-screen, non-cancelable progress dialog for a resource download managed by
 * UpdateDownloader, and closes itself when the download ends. Showing the dialog starts a
 * MyHandler loop that reads the downloader state every 331 ms and refreshes the bar, sizes, speed
 * and remaining time. When the percentage reaches 100, complete() runs once, replaces the size
 * text with a success message and dismisses the dialog one second later. Dismissal clears pending
 * messages and reports how long the dialog was open.
 */
package com.lordalia.ysdk.window;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordalia.ysdk.bridge.SDKInterface;
import com.lordalia.ysdk.constant.UMEventKey;
import com.lordalia.ysdk.core.UpdateDownloader;
import com.lordalia.ysdk.utils.DeviceState;
import com.lordalia.ysdk.utils.Global;
import com.lordalia.ysdk.utils.LOG;
import com.xy51.ygzxy.R;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadPluginDialog extends Dialog {
	private static final int SPEED_COUNT = 3;
	public static final int SPEED_TIME = 3;
	private TextView tv_progress;
	private TextView tv_speed;
	private TextView tv_current_size;
	private TextView tv_total_size;
	private TextView tv_update_name;
	private TextView tv_last_time;
	private Button btn_reset;
	private Button btn_exist;
	private Button btn_go_on;
	private Context mContext;
	private ProgressBar pb_progress;
	private List<Float> speeds;
	private List<Float> currentSizes;
	private MyHandler handler;
	private long startStay;
	private SDKInterface sdkInterface;
	private ImageView iv_icon;

	/**
	 * Polling period in milliseconds, also used as the time base for the KB/s calculation.
	 */
	private static final int DURATION = 331;
	private static final int UPDATE_PROGRESS = 0;

	@SuppressLint("HandlerLeak")
	public DownloadPluginDialog(Context context) {
		super(context);
		this.mContext = context;
		try {
			// Succeeds only when the context implements SDKInterface; otherwise sdkInterface stays
			// null and is still passed to UMEventKey.onEvent.
			sdkInterface = (SDKInterface) mContext;
		} catch (Throwable e) {
		}
		speeds = new ArrayList<Float>();
		currentSizes = new ArrayList<Float>();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		getWindow().setWindowAnimations(-1);// 去掉弹出动画
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);
		View v = View.inflate(context, R.layout.layout_download_plugin, null);
		setContentView(v);
		initView(v);
		// Created after the views are bound; it is first used by the show listener, so polling
		// cannot start before show().
		handler = new MyHandler(this);

		setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Polling starts each time the dialog is shown, with the first read immediate.
				handler.sendEmptyMessage(UPDATE_PROGRESS);
				startStay = System.currentTimeMillis();
			}
		});
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Removes the queued poll, ending the loop.
				handler.removeCallbacksAndMessages(null);
				int stay = (int) (System.currentTimeMillis() - startStay);
				UMEventKey.onEvent(sdkInterface, "DOWNLOAD_PLUGIN_stay_length", stay);
			}
		});
	}

	private void initView(View v) {
		tv_progress = (TextView) v.findViewById(R.id.tv_progress);
		tv_speed = (TextView) v.findViewById(R.id.tv_speed);
		tv_current_size = (TextView) v.findViewById(R.id.tv_current_size);
		tv_total_size = (TextView) v.findViewById(R.id.tv_total_size);
		tv_last_time = (TextView) v.findViewById(R.id.tv_last_time);
		tv_update_name = (TextView) v.findViewById(R.id.tv_update_name);
		btn_reset = (Button) v.findViewById(R.id.btn_reset);
		btn_exist = (Button) v.findViewById(R.id.btn_exist);
		btn_go_on = (Button) v.findViewById(R.id.btn_go_on);
		pb_progress = (ProgressBar) v.findViewById(R.id.pb_progress);
		iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
		tv_update_name.setText(DeviceState.getAppName(mContext) + "资源（");
		Drawable appIcon = DeviceState.getAppIcon(mContext);
		if (appIcon != null) {
			iv_icon.setImageDrawable(appIcon);
		}
	}

	/**
	 * Read by MyHandler to stop rescheduling once it reaches 100.
	 */
	public int progress;
	private boolean hasComplete;

	/**
	 * 获取下载进度，显示
	 */
	public void getDownloadProgress() {
		UpdateDownloader instance = UpdateDownloader.getInstance();
		UpdateDownloader.UpdateState updateState = instance.getUpdateState();
		// The state is used without a null check, so UpdateDownloader must already hold a state
		// whenever this dialog is shown.
		LOG.i("progress", updateState.buildProgressInt() + "");
		getCurrentSpeed(updateState);
		// Bytes to MB, so 10485760 bytes shows as "/10.00MB".
		float totalSize = updateState.fileLength / 1048576.0f;
		tv_total_size.setText("/" + formateSize(totalSize) + "MB");
		
		progress = updateState.buildProgressInt();
		pb_progress.setProgress(progress);
		if (updateState.buildProgressInt() == 100) {
			// hasComplete makes complete() run only once.
			if (!hasComplete) {
				complete();
			}
		}
	}

	/**
	 * Previous poll's byte count, starting at 0, so the first delta covers everything already
	 * downloaded.
	 */
	private float lastTimeSize = 0;

	/**
	 * 获取当前下载速度
	 */
	private void getCurrentSpeed(UpdateDownloader.UpdateState updateState) {
		float currentSize = updateState.currentLength;
		float totalSize = updateState.fileLength;
		float preSize = currentSize - lastTimeSize;// 本次间隔内下载的大小
		lastTimeSize = currentSize;
		// The first three polls only store deltas; the fourth averages them, clears the list and
		// refreshes the labels, and its own delta is dropped.
		if (currentSizes.size() < SPEED_COUNT) {
			currentSizes.add(preSize);
		} else {
			float totalCurrentSize = 0;
			for (float f : currentSizes) {
				totalCurrentSize += f;
			}
			currentSizes.clear();
			preSize = (totalCurrentSize / SPEED_COUNT);
			LOG.i("wj", "preSize:" + preSize + " totalCurrentSize:" + totalCurrentSize);
			// Example: an average delta of 51200 bytes is 50 KB per 331 ms, about 151.06 KB/s.
			float kbspeed = (preSize / 1024) / DURATION * 1000;
			String speedtext;
			if (kbspeed > 1024) {
				speedtext = formateSize(kbspeed / 1024) + "MB/s";
			} else {
				speedtext = formateSize(kbspeed) + "KB/s";
			}
			tv_speed.setText(speedtext);
			float remainingKb = (totalSize - currentSize) / 1024;
			// Remaining KB divided by KB/s gives seconds; for example, 1510 KB left at 151.06 KB/s
			// is about 10 seconds. The label is only updated when the speed is positive.
			float lastTime = remainingKb / kbspeed;
			if (kbspeed > 0) {
				setLastTime(lastTime);
			}
			tv_progress.setText(updateState.buildProgressInt() + "%");
			tv_current_size.setText(formateSize(currentSize / 1024 / 1024.0f) + "MB");
			return;
		}
	}

	private void setLastTime(float seconds) {
		tv_last_time.setText("预计还需要" + Global.lastTime((int) seconds));
		LOG.i("剩余时间", seconds + "");
	}

	private void complete() {
		// Reached only when progress is 100, so MyHandler does not repost the poll after this
		// read.
		hasComplete=true;
		tv_current_size.setText("更新成功");
		tv_last_time.setVisibility(View.INVISIBLE);
		tv_speed.setVisibility(View.INVISIBLE);
		tv_total_size.setVisibility(View.GONE);
		// The dismiss runs on the same handler one second later, leaving the success text briefly
		// visible.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dismiss();
			}
		}, 1000);
	}

	/**
	 * 格式化大小
	 */
	private String formateSize(float f) {
		// Always two decimals, e.g. 0.5 becomes "0.50", with the default locale's symbols.
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
		return df.format(f);// 返回的是String类型
	}

	/**
	 * Holds the dialog weakly so queued polls do not keep it alive.
	 */
	public static class MyHandler extends Handler {

		WeakReference<DownloadPluginDialog> weakReference;

		private MyHandler(DownloadPluginDialog dialog) {
			this.weakReference = new WeakReference<DownloadPluginDialog>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_PROGRESS:
				DownloadPluginDialog dialog = weakReference.get();
				if (dialog != null) {
					dialog.getDownloadProgress();
					// Only an exact 100 ends the loop; any lower value schedules the next poll.
					if (dialog.progress!=100) {
						sendEmptyMessageDelayed(UPDATE_PROGRESS, DURATION);
					}
				}
				break;

			default:
				break;
			}
		}

	}

}
