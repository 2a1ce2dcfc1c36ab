/*
 * Shows a full-screen, non-cancelable dialog that tracks an app update download run by
 * CheckUpdateDownloader and then offers to install the finished APK. The constructor checks the
 * network. On Wi-Fi or Ethernet it clicks the continue button itself, which calls the callback's
 * goOn and starts a MyHandler loop that polls the downloader about every 331 ms. On mobile data or
 * with no network it shows buttons and waits. setStatus reshapes the layout for each state, and
 * DOWNLOAD_COMPLETE leads to complete(), which stops polling and launches the installer after 400
 * ms unless the user taps install first. Dismissing stops polling, resets the downloader state and
 * reports how long the dialog stayed open.
 */
package com.lordalia.ysdk.window;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalia.ysdk.bridge.SDKInterface;
import com.lordalia.ysdk.constant.UMEventKey;
import com.lordalia.ysdk.core.CheckUpdateDownloader;
import com.lordalia.ysdk.utils.DeviceState;
import com.lordalia.ysdk.utils.Global;
import com.lordalia.ysdk.utils.LOG;
import com.lordalia.ysdk.utils.NetworkUtils;
import com.xy51.ygzxy.R;
import com.lordalia.stvgamesdk.plugin.widgets.PercentLinearLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ComfirmDialog extends Dialog implements View.OnFocusChangeListener {
	/**
	 * Number of per-poll byte deltas stored before the speed and remaining-time labels are
	 * recomputed.
	 */
	private static final int SPEED_COUNT = 3;
	private TextView tv_progress;
	private TextView tv_speed;
	private TextView tv_current_size;
	private TextView tv_total_size;
	private TextView tv_update_name;
	private TextView tv_last_time;
	private Button btn_clear_app;
	private Button btn_exist;
	private Button btn_go_on;
	private Context mContext;
	private ProgressBar pb_progress;
	private ComfirmCallback callback;
	private List<Float> speeds;
	private List<Float> currentSizes;
	private MyHandler handler;
	private long startStay;
	private SDKInterface sdkInterface;
	private Context context;
	/** 退出时间 */
	private long mExitTime;
	/**
	 * Set by complete(); from then on a released Back key goes to exit() instead of default dialog
	 * handling.
	 */
	private boolean hasComplete;
	private File apkFile;
	private InstallRunnable installRunnable;
	private TextView tv_update_title;
	private ImageView iv_icon;
	/**
	 * Last whole percent read from the downloader; MyHandler stops rescheduling once it equals
	 * 100.
	 */
	public int progress;

	/**
	 * Polling period in milliseconds, also used as the time base when turning a byte delta into
	 * KB/s.
	 */
	private static final int DURATION = 331;
	private static final int UPDATE_PROGRESS = 0;
	public static final int SPEED_TIME = 6;
	public static final int NO_STROAGE = 0x02;
	public static final int NET_ERROR = 0x01;

	public static final int DOWNLOADING = 0x03;
	public static final int NET_MOBILE = 0x04;
	public static final int DOWNLOAD_COMPLETE = 0x05;
	private PercentLinearLayout ll_btn_box;
	private int status;

	@SuppressLint("HandlerLeak")
	public ComfirmDialog(Context context, ComfirmCallback callback) {
		super(context);
		this.mContext = context;
		// The cast only succeeds when the context implements SDKInterface; otherwise sdkInterface
		// stays null and is still passed to UMEventKey.onEvent.
		try {
			sdkInterface = (SDKInterface) mContext;
		} catch (Throwable e) {
		}
		this.callback = callback;
		this.context = context;
		speeds = new ArrayList<Float>();
		currentSizes = new ArrayList<Float>();
		handler = new MyHandler(this);
		installRunnable = new InstallRunnable();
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
		// initView and initEvent must run before initNetStatus, because the network check can call
		// setStatus and performClick, which need the views found and the click listeners attached.
		View v = View.inflate(context, R.layout.layout_confirm, null);
		setContentView(v);
		initView(v);
		initEvent();
		initNetStatus();

		setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// Start of the stay interval that the dismiss listener reports.
				startStay = System.currentTimeMillis();
			}
		});
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismiss, so polling and the pending auto-install are dropped
				// however the dialog closes.
				endUpdate();
				int stay = (int) (System.currentTimeMillis() - startStay);
				UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_stay_length", stay);
			}
		});
	}

	private void initView(View v) {
		tv_progress = (TextView) v.findViewById(R.id.tv_progress);
		tv_speed = (TextView) v.findViewById(R.id.tv_speed);
		tv_current_size = (TextView) v.findViewById(R.id.tv_current_size);
		tv_total_size = (TextView) v.findViewById(R.id.tv_total_size);
		tv_update_name = (TextView) v.findViewById(R.id.tv_update_name);
		tv_last_time = (TextView) v.findViewById(R.id.tv_last_time);
		tv_update_title = (TextView) v.findViewById(R.id.tv_update_title);
		btn_clear_app = (Button) v.findViewById(R.id.btn_clear_app);
		btn_exist = (Button) v.findViewById(R.id.btn_exist);
		btn_go_on = (Button) v.findViewById(R.id.btn_go_on);
		pb_progress = (ProgressBar) v.findViewById(R.id.pb_progress);
		ll_btn_box = (PercentLinearLayout) v.findViewById(R.id.ll_btn_box);
		iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
		tv_update_name.setText(DeviceState.getAppName(mContext) + "（");
		Drawable appIcon = DeviceState.getAppIcon(mContext);
		if (appIcon != null) {
			iv_icon.setImageDrawable(appIcon);
		}
	}

	private void initNetStatus() {
		NetworkUtils.NetworkState networkState = NetworkUtils.getNetworkState(context);
		if (networkState == NetworkUtils.NetworkState.NETWORN_NONE) {
			setStatus(NET_ERROR);
		} else if (networkState == NetworkUtils.NetworkState.NETWORN_WIFI || networkState == NetworkUtils.NetworkState.ETHERNET) {
			setStatus(DOWNLOADING);
			// performClick runs the continue listener directly, so on Wi-Fi or Ethernet the
			// download begins without user input.
			btn_go_on.performClick();
		} else {
			setStatus(NET_MOBILE);
		}
	}

	private void startUpdate() {
		// Posts the first poll immediately; MyHandler then reposts itself every DURATION ms until
		// progress reaches 100.
		handler.sendEmptyMessage(UPDATE_PROGRESS);
	}

	private void endUpdate() {
		// Clearing every queued message and runnable ends the polling loop and also cancels a
		// pending installRunnable.
		handler.removeCallbacksAndMessages(null);
		CheckUpdateDownloader.getInstance().resetState();
	}

	private void initEvent() {
		btn_clear_app.setOnFocusChangeListener(this);
		btn_exist.setOnFocusChangeListener(this);
		btn_go_on.setOnFocusChangeListener(this);
		btn_exist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed only when a callback is set; the click is reported
				// either way.
				if (callback != null) {
					callback.cancle();
					dismiss();
				}
				UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_cancle_clicked");
			}
		});
		btn_go_on.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 接管流程，通知走下一步
				if (callback != null) {
					// goOn is asked to proceed before polling starts, so the first poll may find
					// no update state yet, which getDownloadProgress tolerates.
					callback.goOn();
					setStatus(DOWNLOADING);
					startUpdate();
				}
				UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_go_on_clicked");
			}
		});
	}

	/**
	 * 获取下载进度，显示
	 */
	public void getDownloadProgress() {
		CheckUpdateDownloader instance = CheckUpdateDownloader.getInstance();
		CheckUpdateDownloader.UpdateState updateState = instance.getUpdateState();
		// A null state leaves the views and progress unchanged.
		if (updateState != null) {
			progress = updateState.buildProgressInt();

			LOG.i("progress", progress + "");
			// 1048576 bytes per MB, so a 52428800-byte file shows as "/50.00MB".
			float totalSize = updateState.fileLength / 1048576.0f;
			getCurrentSpeed(updateState);
			tv_total_size.setText("/" + formateSize(totalSize) + "MB");
			tv_progress.setText(progress + "%");
			pb_progress.setProgress(progress);
		}
	}

	/**
	 * Byte count seen on the previous poll; it starts at 0, so the first delta is everything
	 * already downloaded.
	 */
	private float lastTimeSize = 0;

	private void setLastTime(float seconds) {
		// The seconds value is truncated to an int before Global.lastTime formats it.
		tv_last_time.setText("预计还需要" + Global.lastTime((int) seconds));
		LOG.i("剩余时间", seconds + "");
	}

	/**
	 * 获取当前下载速度
	 */
	private void getCurrentSpeed(CheckUpdateDownloader.UpdateState updateState) {
		float currentSize = updateState.currentLength;
		float totalSize = updateState.fileLength;
		float preSize = currentSize - lastTimeSize;// 本次间隔内下载的大小
		lastTimeSize = currentSize;
		// The first three calls only store their deltas. The fourth averages them, clears the list
		// and updates the labels, and its own delta is not kept. The percent and current-size
		// labels therefore change only on every fourth poll.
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
			// Example: stored deltas of 112640, 102400 and 92160 bytes average to 102400 bytes,
			// which is 100 KB per 331 ms, about 302.11 KB/s.
			float kbspeed = (preSize / 1024) / DURATION * 1000;
			String speedtext;
			// Above 1024 KB/s the unit switches, so 2048 KB/s shows as "2.00MB/s".
			if (kbspeed > 1024) {
				speedtext = formateSize(kbspeed / 1024) + "MB/s";
			} else {
				speedtext = formateSize(kbspeed) + "KB/s";
			}
			tv_speed.setText(speedtext);
			float remainingKb = (totalSize - currentSize) / 1024;
			// Remaining seconds equal remaining KB divided by KB/s; for example, 3072 KB left at
			// 302.11 KB/s gives about 10 seconds. The label is only set when the speed is
			// positive.
			float lastTime = remainingKb / kbspeed;
			if (kbspeed > 0) {
				setLastTime(lastTime);
			}
			tv_progress.setText(updateState.buildProgressInt() + "%");
			tv_current_size.setText(formateSize(currentSize / 1024 / 1024.0f) + "MB");
			return;
		}
	}

	/**
	 * Always two decimals, so 3.5 becomes "3.50"; DecimalFormat uses the default locale's symbols.
	 */
	private String formateSize(float f) {
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数，不足的补0
		return df.format(f);// 返回的是String类型
	}

	/**
	 * Holds the dialog weakly so queued messages do not keep it alive; once it is collected, the
	 * loop ends at the next message.
	 */
	public static class MyHandler extends Handler {

		WeakReference<ComfirmDialog> weakReference;

		private MyHandler(ComfirmDialog dialog) {
			this.weakReference = new WeakReference<ComfirmDialog>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_PROGRESS:
				ComfirmDialog dialog = weakReference.get();
				if (dialog != null) {
					dialog.getDownloadProgress();
					// Rescheduling stops only at exactly 100. A null update state leaves progress
					// at its old value, so polling continues.
					if (dialog.progress != 100) {
						sendEmptyMessageDelayed(UPDATE_PROGRESS, DURATION);
					}
				}
				break;

			default:
				break;
			}
		}

	}

	public interface ComfirmCallback {
		void cancle();

		void setting(int status);

		void goOn();
	}

	/**
	 * Records the state and reshapes the layout. NET_ERROR, NET_MOBILE and NO_STROAGE stop polling
	 * through endUpdate. DOWNLOADING only changes visibility and leaves starting the poll to the
	 * caller. DOWNLOAD_COMPLETE hands off to complete(). Any other value only sets the field.
	 */
	public void setStatus(int status) {
		this.status = status;
		if (status == NET_ERROR) {
			ll_btn_box.setVisibility(View.VISIBLE);
			btn_clear_app.setVisibility(View.VISIBLE);
			btn_clear_app.setText("设置网络");
			// Each NET_ERROR call attaches a listener that opens Wi-Fi settings, replacing any
			// earlier one on this button.
			btn_clear_app.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
					context.startActivity(intent);
				}
			});
			tv_speed.setText("网络连接失败，请检查网络");
			btn_clear_app.setFocusable(true);
			tv_last_time.setVisibility(View.INVISIBLE);
			endUpdate();// 结束升级
		} else if (status == NET_MOBILE) {
			ll_btn_box.setVisibility(View.VISIBLE);
			btn_clear_app.setVisibility(View.GONE);
			tv_speed.setText("您正在使用移动网络");
			tv_last_time.setVisibility(View.INVISIBLE);
			endUpdate();// 结束升级
		} else if (status == NO_STROAGE) {
			tv_last_time.setVisibility(View.INVISIBLE);
			ll_btn_box.setVisibility(View.VISIBLE);
			btn_clear_app.setVisibility(View.GONE);
			// Replaces any earlier listener with one that does nothing, so a previous settings
			// action no longer fires.
			btn_clear_app.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			endUpdate();// 结束升级
		} else if (status == DOWNLOADING) {
			tv_last_time.setVisibility(View.VISIBLE);
			ll_btn_box.setVisibility(View.INVISIBLE);
		} else if (status == DOWNLOAD_COMPLETE) {
			complete();
		}
	}

	private void complete() {
		// Polling stops first so a later poll cannot overwrite the completed labels.
		handler.removeCallbacksAndMessages(null);
		hasComplete = true;
		// One last read so the bar and percent show the final value.
		getDownloadProgress();
		tv_speed.setText("已完成");
		tv_update_title.setText("下载完成");
		tv_last_time.setVisibility(View.INVISIBLE);
		ll_btn_box.setVisibility(View.VISIBLE);
		btn_go_on.setVisibility(View.INVISIBLE);
		btn_exist.setVisibility(View.INVISIBLE);
		btn_clear_app.setVisibility(View.VISIBLE);
		btn_clear_app.setText("立即安装");
		// Focus moves to the install button so a D-pad or remote can press it directly.
		btn_clear_app.setFocusable(true);
		btn_clear_app.setFocusableInTouchMode(true);
		btn_clear_app.requestFocus();
		// Auto-install after 400 ms; a tap before then removes this runnable so the installer is
		// not launched twice.
		handler.postDelayed(installRunnable, 400);
		btn_clear_app.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.removeCallbacks(installRunnable);
				installNow();
			}
		});
	}

	/**
	 * Must be called before installNow runs, which reads apkFile.
	 */
	public void setCompleteFile(File file) {
		apkFile = file;
	}

	@SuppressLint("NewApi")
	private void installNow() {
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
		} else {
			uri = Uri.fromFile(apkFile);
		}
		Intent intent = new Intent();
		// NEW_TASK is needed because the context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setAction(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Lets the package installer read the content URI it receives.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	private class InstallRunnable implements Runnable {

		@Override
		public void run() {
			installNow();
		}

	}

	private void exit() {
		// Two Back presses within 2000 ms end the process. The first press shows a toast and
		// records its time. mExitTime starts at 0, so the first press always shows the toast.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			System.exit(0);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is taken over only on key-up and only after completion. Otherwise default handling
		// applies, which does not close this non-cancelable dialog.
		if (isShowing() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (hasComplete) {
					exit();
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus gains are reported per button for analytics; losing focus reports nothing.
		if (hasFocus) {
			if (v == btn_clear_app) {
				UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_clear_app_selected");
			} else if (v == btn_exist) {
				UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_cancle_selected");
			} else if (v == btn_go_on) {
				UMEventKey.onEvent(sdkInterface, "DOWNLOAD_APP_go_on_selected");
			}
		}
	}
}
