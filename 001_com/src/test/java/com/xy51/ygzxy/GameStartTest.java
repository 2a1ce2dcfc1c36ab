/*
 * Checks the game's start-up against the test server. The plugin download dialog comes and goes,
 * and the launch values land in Launcher. Sign-in answers the Lua callback, a kept plugin is not
 * fetched a second time, and the game still starts when the server is down.
 */
package com.xy51.ygzxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.ysdk.window.DownloadPluginDialog;
import com.obletec.XyGame.stv.XyGame;

import org.cocos2dx.platform.PlatformActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class GameStartTest extends AppTestBase {

	@Test
	public void startDownloadsThePluginResourceThenSignsInAndAnswersLua() {
		Robolectric.buildActivity(XyGame.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadPluginDialog);
		DownloadPluginDialog dialog = (DownloadPluginDialog) ShadowDialog.getLatestDialog();
		// The dialog closing marks the end of the plugin download, so the launch values are only
		// checked after that.
		waitFor(() -> !dialog.isShowing());
		assertEquals(10001, Launcher.mAppId);
		assertEquals("xysdk", Launcher.mChannel);

		// Callback id 7 comes back in the Lua text as "function 7 <-", which is how the login
		// answer is found.
		PlatformActivity.callPlatform("initSdk", "", 7);
		PlatformActivity.callPlatform("login", "", 7);
		waitFor(() -> lua().contains("function 7 <- {\"uid\":\"xy_player_01\""));
		assertTrue(lua().contains("\"channelId\":\"xiaoy\""));
	}

	@Test
	public void keptPluginVersionIsNotDownloadedAgain() {
		startGame();
		ShadowDialog.reset();
		startGame();
		assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadPluginDialog);
	}

	@Test
	public void withoutTheServerTheGameGoesOnAndTheSdkLaunchFails() {
		mServer.stop();
		Robolectric.buildActivity(XyGame.class).setup();
		waitFor(() -> ShadowLog.getLogsForTag("").stream().anyMatch(log -> log.msg.equals("SDKCore启动插件失败")));
	}
}
