package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x engine's Lua-Java bridge (the engine and its Lua game are not part of
 * this project): it logs what the Lua game would receive, under the tag "Cocos2dxLua".
 */
public class Cocos2dxLuaJavaBridge {

	private static final String TAG = "Cocos2dxLua";

	/**
	 * Cocos2d-x's native versions return an int; these return void.
	 */
	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "function " + luaFunctionId + " <- " + value);
	}

	public static void callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i(TAG, luaFunctionName + " <- " + value);
	}
}
