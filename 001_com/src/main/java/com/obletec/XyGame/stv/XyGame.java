/*
 * Hosts the game activity and bridges it to the SDK. After an update check completes, it starts
 * SDKCore with an XYSDKCallback and begins login. Lua requests arrive through initSdk, login,
 * logout, buy and submitExtendData, which store Lua callback ids in static fields. SDK results
 * come back through XYSDKCallback, which posts JSON to those ids on the GL thread. Lifecycle
 * events, activity results, and key and touch events are forwarded to the SDK.
 */
package com.obletec.XyGame.stv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lordalia.ysdk.bridge.LaunchParameter;
import com.lordalia.ysdk.business.SDKCallback;
import com.lordalia.ysdk.business.SdkHelper;
import com.lordalia.ysdk.core.CheckUpdate;
import com.lordalia.ysdk.core.SDKCore;
import com.lordalia.ysdk.model.GameAccount;
import com.lordalia.ysdk.utils.ChannelUtils;
import com.lordalia.ysdk.utils.LOG;
import com.xy51.ygzxy.R;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.platform.LuaMsgModel;
import org.cocos2dx.platform.PlatformActivity;
import org.cocos2dx.utils.PSLocalNotification;
import org.json.JSONException;
import org.json.JSONObject;

public class XyGame extends PlatformActivity {

	static {
		// Loads libxygame when the class is initialised, before any instance exists.
		System.loadLibrary("xygame");
	}

	private static final String TAG = "";
	/**
	 * Set in onCreate. The SDK callbacks use it, and the buy and submitExtendData guards check it.
	 */
	private static XyGame mXyGameActivity = null;

	/**
	 * Lua callback ids. Zero means none has been registered, and the callbacks skip calling Lua
	 * while an id is zero.
	 */
	private static int mLoginCallback = 0;
	private static int mLogoutCallback = 0;
	private static int mBuyItemCallback = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mXyGameActivity = this;

		/* PUSH */
		String pName = this.getResources().getString(R.string.app_name);
		PSLocalNotification.init(this, SplashActivity.class.getName(), pName,"icon");

		initYSDK();
	}

	private void initYSDK() {
		// Startup runs as a chain: when the update check completes, SDKCore starts, and when that
		// succeeds, login begins. A failed start is only logged, so no login follows.
		CheckUpdate.getInstance().init(this, new CheckUpdate.CheckUpdateCallback() {
			@Override
			public void checkComplete() {
				LaunchParameter launchParameter = new LaunchParameter(mXyGameActivity);
				launchParameter.setSdkInterface(new XYSDKCallback(mXyGameActivity));
				SDKCore.main(launchParameter, new SDKCore.LaunchListener() {
					@Override
					public void onComplete() {
						LOG.i(TAG, "SDKCore启动插件成功");
						SdkHelper.doLogin();
					}
					
					@Override
					public void onFail() {
						LOG.i(TAG, "SDKCore启动插件失败");
					}
				});
			}
		});
	}
	
	@Override
	protected void initSdk(LuaMsgModel model) {
		if (model != null) {
			// Only records the id. The automatic login started in initYSDK reports to it.
			mLoginCallback = model.getLuaCallback(); //保存回调id
		}
	}
	
	@Override
	protected void login(LuaMsgModel model) {
		if (model != null) {
			// Overwrites any earlier id, so only the most recent Lua caller receives the login
			// result.
			mLoginCallback = model.getLuaCallback(); //保存回调id
			SdkHelper.doLogin();
		}
	}
	
	@Override
	protected void logout(LuaMsgModel model) {
		if (model != null) {
			mLogoutCallback = model.getLuaCallback(); //保存回调id
			SdkHelper.userLogoutBySdk();
		}
	}
	
	@Override
	protected void submitExtendData(LuaMsgModel model) {
		if (mXyGameActivity == null || model == null) {
			return;
		}

		String args = model.getArgs();
		if (null == args || args.length() <= 0) { // 接收参数为空
			return;
		} else if (args.length() > 0) { // 接收参数不为空
			try {
				// If any of the three keys is missing, JSONException is thrown and only printed,
				// so no account is set.
				JSONObject jsonObj = new JSONObject(args);
				SdkHelper.setGameAccount(new GameAccount(
						jsonObj.getString("playerId"),
						jsonObj.getString("playerName"),
						jsonObj.getString("serverId")
						));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void buy(LuaMsgModel model) {
		if (mXyGameActivity == null || model == null) {
			return;
		}
		
		// Stored before the args check, so even an empty request replaces the previous id.
		mBuyItemCallback = model.getLuaCallback();
		
		String args = model.getArgs();
		if (null == args || args.length() <= 0) { // 接收参数为空
			return;
		} else if (args.length() > 0) { // 接收参数不为空
			try {
				
				JSONObject json = new JSONObject(args);
				
				String customOrderId = json.getString("customorderid");
				String itemId = json.getString("itemId");
				String price = json.getString("price");
				String serverUrl = json.getString("url");
				String itemDesc = json.getString("desc");
				// 订单号同时作为附加参数传递
				String attach = customOrderId;
				
				// The custom order id is passed both as the order id and as the attach value.
				SdkHelper.xiaoyPay(customOrderId, itemId, price, serverUrl,itemDesc, attach);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The SDK sees the event first. If it consumes the event, the activity's own handling is
		// skipped.
		return SDKCore.dispatchKeyEvent(event) ? true : super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return SDKCore.dispatchTouchEvent(ev) ? true : super.dispatchTouchEvent(ev);
	}

	/** 以下为生命周期代码 */
	@Override
	protected void onStart() {
		super.onStart();
		SdkHelper.onStart(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent returning the newest intent.
		setIntent(intent);
	}

	@Override
	protected void onPause() {
		// The SDK is notified before super.onPause, while onStart and onResume notify it after
		// super.
		SdkHelper.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SdkHelper.onStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SdkHelper.onResume(this);
		
		/* 清除所有通知 */
		PSLocalNotification.cancelAllNotify();
		
	}

	@Override
	protected void onDestroy() {
		// The SDK is released before the activity is torn down. SdkHelper.onDestroy then receives
		// the static activity reference.
		SDKCore.releaseSDK();
		super.onDestroy();
		SdkHelper.onDestroy(mXyGameActivity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SdkHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back does not close the activity. It asks the SDK to log out, and logoutSuccess then
		// starts a fresh login.
		SdkHelper.userLogoutBySdk();
	}

	/** SDK回调 */
	private class XYSDKCallback extends SDKCallback {
		public XYSDKCallback(Context context) {
			super(context);
		}

		@Override
		public void loginCompleted(int result_code, final String userName, final String accessToken, int vMacNum, int uuidInt) {
			final String channelId = ChannelUtils.getXiaoYChannel(XyGame.this.getApplicationContext());
			LOG.i("登录成功", "loginSuccess");
			
			// The JSON is built and sent to Lua on the GL thread, where the Cocos2d-x Lua bridge
			// is called.
			XyGame.this.runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					JSONObject obj = new JSONObject();
					try {
						obj.put("uid", userName);
						LOG.i("userName",userName);
						obj.put("session", accessToken);
						obj.put("channelId", channelId);
						LOG.i("channelId",channelId);
						
						if (mLoginCallback != 0){
							// Lua receives a string like {"uid":…,"session":…,"channelId":…}.
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLoginCallback, obj.toString());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void loginFailed(int resultCode, String reason) {
			
		}

		@Override
		public void logoutSuccess() {
			LOG.i("宿主注销登录", "logoutSuccess");
			if (mLogoutCallback != 0) {
				XyGame.this.runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLogoutCallback,"");
					}
				});
			}
			// Login restarts after every logout, whether or not Lua registered a logout callback.
			SdkHelper.doLogin();
		}

		@Override
		public void logoutFailed() {
			
		}

		@Override
		public void onExit() {
			LOG.i(TAG, "onExit");
			SdkHelper.onKillProcess(mXyGameActivity);
		}

		@Override
		public void payCallBack(int status, int point, String json) {
			// Only logs the result. No Lua callback is invoked for payments.
			LOG.i(TAG ,"支付回调" + point);
		}
		
		
		@Override
		public void onPluginMessage(String jsonStr) {
			LOG.e("SDK", jsonStr + "");
			// Raw plugin JSON is passed on unchanged.
			SdkHelper.nativeAndroidMessage(jsonStr);
		}

	}
}
