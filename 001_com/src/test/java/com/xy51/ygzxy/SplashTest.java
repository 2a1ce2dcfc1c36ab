/*
 * Checks the splash screen. The first run shows the built-in image while the current one is
 * fetched into the path getSpViewExtPath gives. Four seconds later the game opens and the splash
 * finishes, and the next run shows the kept bitmap. A subclass with its own app id gets its own
 * path and its own next screen.
 */
package com.xy51.ygzxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.lordalia.ysdk.activity.SplashScreenActivity;
import com.obletec.XyGame.stv.SplashActivity;
import com.obletec.XyGame.stv.XyGame;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

public class SplashTest extends AppTestBase {

	@Test
	public void splashShowsTheDefaultFetchesTheCurrentImageAndOpensTheGameAfterFourSeconds() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ImageView view = splash.findViewById(R.id.iv_splash_view);
		// Not a BitmapDrawable means no fetched image is shown yet.
		assertFalse(view.getDrawable() instanceof BitmapDrawable);
		File kept = new File(splash.getSpViewExtPath(splash));
		waitFor(kept::exists);
		// Matching the length of the server's image for app 10001 on channel xysdk shows the whole
		// file was kept.
		assertEquals(new File(mData, "splash/10001_xysdk.png").length(), kept.length());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(XyGame.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());

		SplashActivity next = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(((ImageView) next.findViewById(R.id.iv_splash_view)).getDrawable() instanceof BitmapDrawable);
	}

	public static class OtherAppSplash extends SplashScreenActivity {
		boolean mMainOpened;

		@Override
		public String getAppId() {
			return "20002";
		}

		@Override
		public void toMainActivity() {
			// Records the call instead of starting an activity, so the test can see that the timer
			// fired.
			mMainOpened = true;
		}
	}

	@Test
	public void splashSubclassUsesItsOwnAppId() {
		OtherAppSplash splash = Robolectric.buildActivity(OtherAppSplash.class).setup().get();
		assertTrue(splash.getSpViewExtPath(splash).endsWith("xysdk20002"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(splash.mMainOpened);
	}
}
