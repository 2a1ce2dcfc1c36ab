/*
 * Immutable pair of a Lua call's argument string and its callback id, built by callPlatform for
 * each dispatched action.
 */
package org.cocos2dx.platform;

/**
 * One call from the Lua game: its JSON args and the Lua callback id.
 */
public class LuaMsgModel {

	private String mArgs;
	private int mLuaCallback;

	public LuaMsgModel(String args, int luaCallback) {
		mArgs = args;
		mLuaCallback = luaCallback;
	}

	public String getArgs() {
		return mArgs;
	}

	public int getLuaCallback() {
		return mLuaCallback;
	}
}
