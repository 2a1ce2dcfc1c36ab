/*
 * Checks the update dialog while the server offers a newer APK. On Wi-Fi it downloads at once and
 * asks to install through a FileProvider URI. On mobile data it waits for the go-on button, and
 * without a network its button opens the Wi-Fi settings. Cancelling goes into the game, and a
 * failed download shows the network error. Every test starts through startWithNewerApp, which sets
 * the network and keeps the dialog in mDialog.
 */
package com.xy51.ygzxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.bean.InitInfo;
import com.lordalia.ysdk.window.ComfirmDialog;
import com.obletec.XyGame.stv.XyGame;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

public class UpdateTest extends AppTestBase {
	private XyGame mGame;
	private ComfirmDialog mDialog;

	/** Starts the game on the network type (-1: none) while the server holds a newer app version. */
	private void startWithNewerApp(int networkType) throws Exception {
		// Random(1) gives the same 300000 bytes on every run. 300000 / 1048576 is about 0.286,
		// which the dialog shows as 0.29MB.
		byte[] apk = new byte[300000];
		new Random(1).nextBytes(apk);
		new File(mData, "app").mkdir();
		Files.write(new File(mData, "app/2.apk").toPath(), apk);
		// A null active network stands for no connection; any other type becomes a connected
		// network of that type.
		shadowOf((ConnectivityManager) mContext.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(networkType < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
		mGame = Robolectric.buildActivity(XyGame.class).setup().get();
		// The dialog appears asynchronously, so it is awaited before being read.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ComfirmDialog);
		mDialog = (ComfirmDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Reads the text shown in a dialog view; the cast throws if that id is not a TextView.
	 */
	private String text(int id) {
		return ((TextView) mDialog.findViewById(id)).getText().toString();
	}

	@Test
	public void onWifiTheUpdateDownloadsAtOnceAndInstalls() throws Exception {
		startWithNewerApp(ConnectivityManager.TYPE_WIFI);
		waitFor(() -> text(R.id.btn_clear_app).equals("立即安装"));
		assertEquals("100%", text(R.id.tv_progress));
		assertEquals("/0.29MB", text(R.id.tv_total_size));
		waitFor(() -> shadowOf(mGame).peekNextStartedActivity() != null);
		Intent install = shadowOf(mGame).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("content://com.xy51.ygzxy.fileprovider/update/2.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void onMobileTheUpdateWaitsForGoOn() throws Exception {
		startWithNewerApp(ConnectivityManager.TYPE_MOBILE);
		assertEquals("您正在使用移动网络", text(R.id.tv_speed));
		assertEquals(View.VISIBLE, mDialog.findViewById(R.id.ll_btn_box).getVisibility());
		// On mobile data nothing is fetched before the player agrees.
		assertFalse(new File(mGame.getFilesDir(), "update/2.apk").exists());
		mDialog.findViewById(R.id.btn_go_on).performClick();
		waitFor(() -> text(R.id.btn_clear_app).equals("立即安装"));
	}

	@Test
	public void withoutNetworkTheDialogOffersTheSettings() throws Exception {
		startWithNewerApp(-1);
		assertEquals("网络连接失败，请检查网络", text(R.id.tv_speed));
		mDialog.findViewById(R.id.btn_clear_app).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(mGame).getNextStartedActivity().getAction());
	}

	@Test
	public void cancelGoesOnIntoTheGame() throws Exception {
		startWithNewerApp(ConnectivityManager.TYPE_MOBILE);
		mDialog.findViewById(R.id.btn_exist).performClick();
		assertFalse(mDialog.isShowing());
		// A non-empty session token shows the game went on to sign in.
		waitFor(() -> !InitInfo.getUserTk(mContext).isEmpty());
	}

	@Test
	public void aFailedDownloadShowsTheNetworkError() throws Exception {
		startWithNewerApp(ConnectivityManager.TYPE_MOBILE);
		// Stopping the server before the click makes the download itself fail.
		mServer.stop();
		mDialog.findViewById(R.id.btn_go_on).performClick();
		waitFor(() -> text(R.id.tv_speed).equals("网络连接失败，请检查网络"));
	}
}
