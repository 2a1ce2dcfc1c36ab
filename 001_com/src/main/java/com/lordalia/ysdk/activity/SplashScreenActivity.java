/*
 * Shows a splash image from a per-channel, per-app folder and, after a fixed delay, hands off to
 * the subclass's main screen and finishes. The subclass also supplies the app id, which onCreate
 * reads with the channel before it loads the image. The delayed runnable is removed in onDestroy
 * so it cannot fire after the splash is gone. Back presses are ignored.
 */
package com.lordalia.ysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import com.lordalia.ysdk.business.SplashLoader;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.xy51.ygzxy.R;

import java.io.File;

/**
 * 
 * @Description: Splash screen interface
 */
public abstract class SplashScreenActivity extends Activity {

	/** The delay */
	private static final int DURATION = 4000;

	/** The splash view */
	private ImageView iv_splash_view;

	/** Opens the main screen when the delay ends; removed when the splash is destroyed first */
	private Runnable mToMain;

	
	/**
	 * Read from getAppId once in onCreate. With mChannel it forms the folder name and the image
	 * key.
	 */
	private String mAppId;
	private String mChannel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		
		mAppId = getAppId();
		mChannel = ChannelUtils.getXiaoYSDKChannel(this);
		
		initSplashImageView();
	}
	
	private void hideSystemUI() {
		getWindow().getDecorView();
	}
	
	/**
	 * Called once, before the image path is built. The result is concatenated directly into the
	 * storage path.
	 */
	public abstract String getAppId();

	public abstract void toMainActivity();

	/**
	 * init the splash image view
	 */
	private void initSplashImageView() {
		iv_splash_view = (ImageView) findViewById(R.id.iv_splash_view);
		SplashLoader splashLoader = SplashLoader.getInstance(this, getSpViewExtPath(this));
		splashLoader.setImage(iv_splash_view, mAppId, mChannel);

		mToMain = new Runnable() {

			@Override
			public void run() {
				toMainActivity();
				finish();
			}
		};
		iv_splash_view.postDelayed(mToMain, DURATION);
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending hand-off when the activity is destroyed before the 4000 ms pass.
		iv_splash_view.removeCallbacks(mToMain);
		super.onDestroy();
	}

	public boolean useInteriorStorage() {
		// Picks internal storage when external storage is not mounted, or for the "tianhua"
		// channel. Needs mChannel to be non-null.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| mChannel.equals("tianhua")) {//tianhua渠道使用内部存储路径
			return true;
		}
		return false;
	}

	public String getSpViewExtPath(Context context) {
		String defStoragePath = "";
		if (useInteriorStorage()) {
			defStoragePath = context.getFilesDir().getAbsolutePath();
		} else {
			defStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// No separator is added between the channel and the app id. Channel "abc" and app id "12"
		// give "<base>/abc12".
		return defStoragePath + File.separator + mChannel + mAppId;
	}
	
	/**
	 * Back is ignored so the user cannot skip the delay.
	 */
	@Override
	public void onBackPressed() {
//		doNothing
	}
}
