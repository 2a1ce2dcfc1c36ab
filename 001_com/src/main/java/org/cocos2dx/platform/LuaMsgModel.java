package org.cocos2dx.platform;

/**
 * One call from the Lua game: its action, its JSON args and the Lua callback id.
 */
public class LuaMsgModel {

	private String mAction;
	private String mArgs;
	private int mLuaCallback;

	public LuaMsgModel(String action, String args, int luaCallback) {
		mAction = action;
		mArgs = args;
		mLuaCallback = luaCallback;
	}

	public String getAction() {
		return mAction;
	}

	public String getArgs() {
		return mArgs;
	}

	public int getLuaCallback() {
		return mLuaCallback;
	}
}
