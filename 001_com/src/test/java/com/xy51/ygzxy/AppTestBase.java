/*
 * Before each test, copies the server's data files into a temporary folder, starts SdkServer over
 * them, and rewrites the XY_SDK_SERVER meta-data so that getServerUrl points at it. The server is
 * stopped after each test. waitFor, lua and startGame let subclasses step the main looper until
 * network results arrive, and read what reached Lua.
 */
package com.xy51.ygzxy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lordalia.stvgamesdk.plugin.bean.InitInfo;
import com.obletec.XyGame.stv.XyGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import sdkserver.SdkServer;

/** Starts the server stand-in on a free port over a copy of its data and points the app at it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	protected File mData;
	protected SdkServer mServer;
	protected Context mContext;

	@Before
	public void startServer() throws IOException {
		mContext = RuntimeEnvironment.getApplication();
		// A copy, so a test may change the data without touching the files under stubs.
		mData = mTemp.newFolder("data");
		Path from = new File("stubs/sdkserver/data").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
				Path to = mData.toPath().resolve(from.relativize(file));
				Files.createDirectories(to.getParent());
				Files.copy(file, to);
			}
		}
		// Port 0 lets the server take a free port, which getPort reads back.
		mServer = new SdkServer(mData, 0).start();
		// The meta-data bundle is edited in place, so ApiConstant's next read sees the local
		// address with its trailing slash.
		shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo(mContext.getPackageName()).applicationInfo.metaData
				.putString("XY_SDK_SERVER", "http://localhost:" + mServer.getPort() + "/");
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	/** Runs the main looper, its clock included, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// At most 500 rounds of 50 ms looper time, about 25 seconds in all, each with a 10 ms real
		// sleep for network threads.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Fails the test if the condition still does not hold after the last round.
		assertTrue("condition not reached", condition.getAsBoolean());
	}

	/** All the Lua game received through the engine stand-in. */
	public static String lua() {
		// Every message logged under the tag Cocos2dxLua, joined by newlines; empty when there are
		// none.
		return ShadowLog.getLogsForTag("Cocos2dxLua").stream().map(log -> log.msg).collect(Collectors.joining("\n"));
	}

	/** Starts the game and waits until it has signed in. */
	protected XyGame startGame() {
		XyGame game = Robolectric.buildActivity(XyGame.class).setup().get();
		// Signed in means the token is no longer empty, since doLogin stores the session under
		// InitInfo's token key.
		waitFor(() -> !InitInfo.getUserTk(mContext).isEmpty());
		return game;
	}
}
