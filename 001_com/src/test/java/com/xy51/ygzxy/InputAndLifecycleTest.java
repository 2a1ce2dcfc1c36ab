/*
 * Drives input and lifecycle on a running game. Touches and keys switch the device type reported
 * to Lua. A local notification opens SplashActivity and is cleared on resume. The SDK's exit
 * callback finishes the activity.
 */
package com.xy51.ygzxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lordalia.ysdk.core.SDKCore;
import com.obletec.XyGame.stv.SplashActivity;
import com.obletec.XyGame.stv.XyGame;

import org.cocos2dx.utils.PSLocalNotification;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class InputAndLifecycleTest extends AppTestBase {

	/** A finger's touch at x. */
	public static MotionEvent finger(int action, float x) {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		properties.toolType = MotionEvent.TOOL_TYPE_FINGER;
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.x = x;
		coords.y = 100;
		// One pointer at (x, 100). Down time, event time, meta state, button state, device, edge
		// flags, source and flags are all zero, and precision is 1 on both axes.
		return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[]{properties},
				new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void keysAndTouchesTellTheGameTheDeviceType() {
		XyGame game = startGame();
		// The dispatches alternate between touch and key, so each one is a change of input kind
		// that should be reported.
		game.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, 10));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(lua().contains("nativeAndroidMessage <- {\"type\":\"deviceType\",\"device\":\"remote\"}"));
		game.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, 10));
		assertTrue(lua().contains("nativeAndroidMessage <- {\"type\":\"deviceType\",\"device\":\"touch\"}"));
	}

	@Test
	public void resumeClearsNotificationsAndExitEndsTheGame() {
		ActivityController<XyGame> controller = Robolectric.buildActivity(XyGame.class).setup();
		// Waits until the SDK's launch has registered its parameter, because getSdkInterface is
		// used at the end of the test.
		waitFor(() -> SDKCore.getLaunchParameter() != null);
		PSLocalNotification.pushNotification(1, "体力已恢复");
		NotificationManager manager = mContext.getSystemService(NotificationManager.class);
		assertEquals(SplashActivity.class.getName(), shadowOf(shadowOf(manager).getNotification(1).contentIntent)
				.getSavedIntent().getComponent().getClassName());
		// Pausing and then resuming is what should clear the pending notification.
		controller.pause().resume();
		assertEquals(0, shadowOf(manager).size());

		SDKCore.getLaunchParameter().getSdkInterface().onExit();
		assertTrue(controller.get().isFinishing());
	}
}
