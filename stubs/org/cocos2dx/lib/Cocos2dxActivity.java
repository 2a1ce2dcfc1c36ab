package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project): a plain
 * Activity whose screen only says that the game would draw here; runOnGLThread runs the task on
 * the UI thread.
 */
public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText("Cocos2d-x 游戏画面（替身）");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(0x1B, 0x5E, 0x20));
		view.setGravity(Gravity.CENTER);
		setContentView(view);
	}

	/**
	 * Cocos2d-x queues the runnable on its GL surface view's render thread rather than the UI
	 * thread.
	 */
	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
