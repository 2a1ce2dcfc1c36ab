/*
 * Drives a full launch under Robolectric: first the splash activity, then the game activity it
 * starts. It saves a 960 by 540 PNG of each screen and of every dialog that shows. The loop steps
 * the main looper's clock in 50 ms rounds and sleeps so that network threads can answer. It stops
 * once Lua has received something and no captured dialog is showing, or after 600 rounds. It then
 * prints the Lua log and asserts nothing.
 */
package com.xy51.ygzxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.obletec.XyGame.stv.SplashActivity;
import com.obletec.XyGame.stv.XyGame;

import org.cocos2dx.platform.PlatformActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (not part of the suite): the host's part against the server stand-in that the
 * manifest names. Start the server first, then: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		show("1-splash", splash.getWindow().getDecorView());
		// Four seconds of looper time let the splash's delayed work run, so that it starts the
		// next activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Only create runs here, so the callPlatform below finds the activity that onCreate
		// stored, before start and resume run.
		ActivityController<XyGame> controller = Robolectric.buildActivity(XyGame.class, shadowOf(splash).getNextStartedActivity()).create();
		// The Lua game registers its login callback at its start.
		PlatformActivity.callPlatform("initSdk", "", 1);
		XyGame game = controller.start().postCreate(null).resume().visible().get();
		show("2-game", game.getWindow().getDecorView());
		Dialog shown = null;
		// Goes on while nothing has reached Lua or the last captured dialog is still showing, for
		// at most 600 rounds.
		for (int i = 0; i < 600 && (AppTestBase.lua().isEmpty() || shown != null && shown.isShowing()); i++) {
			Dialog latest = ShadowDialog.getLatestDialog();
			// Each newly shown dialog is saved once, named after its class.
			if (latest != shown && latest != null && latest.isShowing()) {
				shown = latest;
				show("3-" + latest.getClass().getSimpleName(), latest.getWindow().getDecorView());
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The real sleep gives OkHttp's threads time to finish requests, whose results are
			// posted back to the looper.
			Thread.sleep(20);
		}
		// A final idle runs anything already posted before the log is printed.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("The engine stand-in received:\n" + AppTestBase.lua());
	}

	private static void show(String name, View view) throws Exception {
		System.out.println("Showing: " + name);
		// Measured and laid out at exactly 960 by 540, matching the configured qualifiers, so the
		// view draws at full size into the bitmap.
		view.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 960, 540);
		Bitmap bitmap = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		new File("target/start").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
