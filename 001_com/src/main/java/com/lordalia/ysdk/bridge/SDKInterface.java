/*
 * Callbacks the SDK invokes on the game. SdkHelper calls the login, logout and pay ones from its
 * request callbacks, using -1 as the failure code.
 */
package com.lordalia.ysdk.bridge;

/**
 * What the SDK reports to the game.
 */
public interface SDKInterface {

	void loginCompleted(int result_code, String userName, String accessToken, int vMacNum, int uuidInt);

	void loginFailed(int resultCode, String reason);

	void logoutSuccess();

	void logoutFailed();

	void onExit();

	void payCallBack(int status, int point, String json);

	void onPluginMessage(String jsonStr);
}
