/*
 * Exercises calls from Lua into the platform layer. Logout answers its callback and signs in again
 * with a new session token, and a back press repeats that. A submitted player travels with a buy
 * order into the SdkHelper pay log.
 */
package com.xy51.ygzxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lordalia.stvgamesdk.plugin.bean.InitInfo;
import com.obletec.XyGame.stv.XyGame;

import org.cocos2dx.platform.PlatformActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

public class LuaTest extends AppTestBase {

	/**
	 * Counts non-overlapping occurrences. Limit -1 keeps trailing empty pieces, so "x7x7" split on
	 * "7" gives three pieces and a count of 2. Pattern.quote makes braces and quotes match
	 * literally.
	 */
	private static int count(String text, String part) {
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void logoutAndBackReachTheLogoutCallbackAndSignInAgain() {
		XyGame game = startGame();
		PlatformActivity.callPlatform("initSdk", "", 7);
		String firstSession = InitInfo.getUserTk(mContext);
		PlatformActivity.callPlatform("logout", "", 8);
		assertTrue(lua().contains("function 8 <- "));
		// Exactly one login answer on callback 7 so far; the back press below must bring the
		// second.
		waitFor(() -> count(lua(), "function 7 <- {\"uid\"") == 1);
		assertNotEquals(firstSession, InitInfo.getUserTk(mContext));

		game.onBackPressed();
		waitFor(() -> count(lua(), "function 7 <- {\"uid\"") == 2);
		assertEquals(2, count(lua(), "function 8 <- "));
	}

	/**
	 * Joins the SdkHelper messages that begin with "pay: ", one per line; the result is empty
	 * while nothing has been logged.
	 */
	private String payLog() {
		return ShadowLog.getLogsForTag("SdkHelper").stream().map(log -> log.msg).filter(msg -> msg.startsWith("pay: "))
				.collect(Collectors.joining("\n"));
	}

	@Test
	public void submittedPlayerGoesWithTheOrderWhichStaysUnpaid() {
		startGame();
		PlatformActivity.callPlatform("submitExtendData", "{\"playerId\":\"p1\",\"playerName\":\"勇者\",\"serverId\":\"s1\"}", 0);
		// A missing key leaves the submitted player as it is.
		PlatformActivity.callPlatform("submitExtendData", "{\"playerId\":\"p2\",\"serverId\":\"s2\"}", 0);
		PlatformActivity.callPlatform("buy",
				"{\"customorderid\":\"o1\",\"itemId\":\"gem60\",\"price\":\"6\",\"url\":\"http://game/notify\",\"desc\":\"60钻石\"}", 9);
		waitFor(() -> !payLog().isEmpty());
		assertTrue(payLog(), payLog().contains("\"orderId\":\"o1\",\"status\":0,\"paid\":false,\"point\":6"));
		assertTrue(payLog(), payLog().contains("\"playerId\":\"p1\",\"serverId\":\"s1\""));
		waitFor(() -> ShadowLog.getLogsForTag("").stream().anyMatch(log -> log.msg.equals("支付回调6")));
	}
}
