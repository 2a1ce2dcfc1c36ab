/*
 * Static entry points the game calls after SDKCore.main has stored a LaunchParameter; each one
 * reads that parameter and does nothing while it is null. Sign-in and pay send GET requests to the
 * manifest's server address and report back through the parameter's SDKInterface from the request
 * callbacks. Sign-in keeps the session and user name in preferences, and sign-out blanks them.
 * setGameAccount must run before pay for the player fields to be sent.
 */
package com.lordalia.ysdk.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.google.gson.JsonObject;
import com.lordalia.stvgamesdk.plugin.bean.InitInfo;
import com.lordalia.stvgamesdk.plugin.net.Api;
import com.lordalia.stvgamesdk.plugin.net.ApiContext;
import com.lordalia.stvgamesdk.plugin.net.JsonCallback;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;
import com.lordalia.ysdk.bridge.LaunchParameter;
import com.lordalia.ysdk.bridge.SDKInterface;
import com.lordalia.ysdk.constant.ApiConstant;
import com.lordalia.ysdk.core.SDKCore;
import com.lordalia.ysdk.model.GameAccount;
import com.lordalia.ysdk.utils.LOG;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

import okhttp3.HttpUrl;

/**
 * The game's calls into the SDK: sign-in, sign-out, pay and the activity's lifecycle. It works on
 * what SDKCore.main keeps.
 */
public class SdkHelper {

	private static final String TAG = "SdkHelper";
	private static final String KEY_USER_NAME = "xyCloudUserName";
	/**
	 * Set by setGameAccount and read by xiaoyPay; while it is null, pay orders carry no player
	 * fields.
	 */
	private static GameAccount mGameAccount;

	public static void doLogin() {
		final LaunchParameter parameter = SDKCore.getLaunchParameter();
		if (parameter == null) {
			return;
		}
		final Activity activity = parameter.getActivity();
		// Unlike logout and pay, this call passes null as the token argument and sends the
		// ApiContext headers instead.
		Api.get(ApiConstant.getServerUrl(activity) + "login", null, ApiContext.getInstance(activity).getHeaders(),
				new JsonCallback<JsonObject>() {

					@Override
					public void onResponse(JsonObject response) {
						// The response must contain both userName and session as strings.
						String userName = response.get("userName").getAsString();
						String session = response.get("session").getAsString();
						PreferenceUitl preferences = PreferenceUitl.getInstance(activity);
						// The session goes under InitInfo's token key and the name under this
						// class's key; userLogoutBySdk blanks both.
						preferences.putString(InitInfo.KEY_USER_TK, session);
						preferences.putString(KEY_USER_NAME, userName);
						// Result code 0 means success, and the last two arguments are always 0
						// here.
						parameter.getSdkInterface().loginCompleted(0, userName, session, 0, 0);
					}

					@Override
					public void onError(Exception e) {
						// A failed request is reported with code -1 and the exception's message,
						// which can be null.
						parameter.getSdkInterface().loginFailed(-1, e.getMessage());
					}
				});
	}

	/**
	 * Signs out locally without waiting for the server: the logout request is sent, then
	 * preferences are cleared and logoutSuccess is reported at once, whatever the server answers.
	 */
	public static void userLogoutBySdk() {
		LaunchParameter parameter = SDKCore.getLaunchParameter();
		if (parameter == null) {
			return;
		}
		Activity activity = parameter.getActivity();
		// The stored token is read here, before the lines below blank it. Server errors are only
		// logged.
		Api.get(ApiConstant.getServerUrl(activity) + "logout", InitInfo.getUserTk(activity), null,
				new JsonCallback<JsonObject>() {

					@Override
					public void onResponse(JsonObject response) {
					}

					@Override
					public void onError(Exception e) {
						LOG.e(TAG, "logout: " + e.getMessage());
					}
				});
		// Blank strings, not removed keys, mark the signed-out state.
		PreferenceUitl preferences = PreferenceUitl.getInstance(activity);
		preferences.putString(InitInfo.KEY_USER_TK, "");
		preferences.putString(KEY_USER_NAME, "");
		parameter.getSdkInterface().logoutSuccess();
	}

	/**
	 * Kept for every later pay order; passing null stops the player fields being sent.
	 */
	public static void setGameAccount(GameAccount gameAccount) {
		mGameAccount = gameAccount;
	}

	/** Places the order with the server's billing and reports its answer through payCallBack. */
	public static void xiaoyPay(String customOrderId, String itemId, String price, String serverUrl, String itemDesc,
			String attach) {
		LaunchParameter parameter = SDKCore.getLaunchParameter();
		if (parameter == null) {
			return;
		}
		final SDKInterface sdkInterface = parameter.getSdkInterface();
		Activity activity = parameter.getActivity();
		// HttpUrl.get throws IllegalArgumentException for an address that is not http or https,
		// such as the text null that getServerUrl gives when the manifest lacks the key.
		// addQueryParameter percent-encodes each value.
		HttpUrl.Builder url = HttpUrl.get(ApiConstant.getServerUrl(activity) + "pay").newBuilder()
				.addQueryParameter("orderId", customOrderId).addQueryParameter("itemId", itemId)
				.addQueryParameter("price", price).addQueryParameter("notifyUrl", serverUrl)
				.addQueryParameter("desc", itemDesc).addQueryParameter("attach", attach);
		// Player id, name and server id are added only after setGameAccount has stored an account.
		if (mGameAccount != null) {
			url.addQueryParameter("playerId", mGameAccount.getPlayerId())
					.addQueryParameter("playerName", mGameAccount.getPlayerName())
					.addQueryParameter("serverId", mGameAccount.getServerId());
		}
		// As in logout, the stored token goes as the second argument.
		Api.get(url.toString(), InitInfo.getUserTk(activity), null, new JsonCallback<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {
				LOG.i(TAG, "pay: " + response);
				// Expects integer status and point members, and passes the whole response text as
				// the third argument.
				sdkInterface.payCallBack(response.get("status").getAsInt(), response.get("point").getAsInt(),
						response.toString());
			}

			@Override
			public void onError(Exception e) {
				LOG.e(TAG, "pay: " + e.getMessage());
				// On failure the status is -1 and the point 0, and the exception message takes the
				// place of the JSON.
				sdkInterface.payCallBack(-1, 0, e.getMessage());
			}
		});
	}

	/** Hands a plugin message to the game. */
	public static void nativeAndroidMessage(String json) {
		// The Lua side must define a global function with exactly this name.
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("nativeAndroidMessage", json);
	}

	/**
	 * These lifecycle hooks only log, and none of them uses its arguments.
	 */
	public static void onStart(Activity activity) {
		LOG.i(TAG, "onStart");
	}

	public static void onResume(Activity activity) {
		LOG.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		LOG.i(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		LOG.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		LOG.i(TAG, "onDestroy");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		LOG.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	/** Finishes the game's activity and ends the process. */
	public static void onKillProcess(Activity activity) {
		// Killing its own process ends everything in it, including any request still running.
		activity.finish();
		Process.killProcess(Process.myPid());
	}
}
