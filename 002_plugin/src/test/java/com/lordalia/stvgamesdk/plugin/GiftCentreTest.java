/*
 * Tests the gift package dialog under Robolectric against the test server that AppTestBase
 * provides. Each test starts the game, opens the dialog, clicks a tab or the XiaoY entry and polls
 * with waitFor until the asynchronous result shows up. Results are read from the list adapter,
 * text views or captured log messages.
 */
package com.lordalia.stvgamesdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.giftmoudle.GameGiftPackageDialog;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;
import com.obletec.XyGame.stv.XyGame;
import com.xy51.ygzxy.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

public class GiftCentreTest extends AppTestBase {
    private XyGame game;
    private GameGiftPackageDialog dialog;

    /**
     * Every test calls this first. The first test shows that opening the dialog is enough to load
     * the app's gift list.
     */
    private void openGiftCentre() {
        game = startGame();
        dialog = new GameGiftPackageDialog(game);
        dialog.show();
    }

    /**
     * Returns "" instead of throwing while the adapter is missing or still shorter than position,
     * so waitFor can poll it before the data arrives.
     */
    private String item(int position) {
        ListView list = dialog.findViewById(R.id.lv_gift);
        return list.getAdapter() == null || list.getAdapter().getCount() <= position ? "" : (String) list.getAdapter().getItem(position);
    }

    /**
     * Assumes id names a TextView in the shown dialog; a missing view throws NullPointerException.
     */
    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * True once any captured log message contains part. Failures and the download URL are checked
     * through the log, not through views.
     */
    private boolean logged(String part) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(part));
    }

    @Test
    public void listsTheAppsGiftsThenTheUsersGifts() {
        openGiftCentre();
        // Waiting on the third entry means at least three app gifts are listed before the tab
        // switch.
        waitFor(() -> item(2).equals("TV 专属礼包：坐骑碎片 x10"));
        TextView myGifts = dialog.findViewById(R.id.tv_my_gift);
        myGifts.performClick();
        // The user's own gifts replace the app's gifts in the same ListView, so position 0 now
        // holds the first of them.
        waitFor(() -> item(0).equals("新手礼包  兑换码：XY-NEW-8K2P"));
        // The chosen tab takes the select colour and the other tab goes back to the plain item
        // colour.
        assertEquals(game.getResources().getColor(R.color.score_select_color), myGifts.getCurrentTextColor());
        assertEquals(game.getResources().getColor(R.color.gift_package_item_text_color),
                ((TextView) dialog.findViewById(R.id.tv_gift_center)).getCurrentTextColor());
    }

    @Test
    public void aWrongTokenIsRefused() {
        openGiftCentre();
        // Replaces the stored session token after the dialog opened, so the next request carries a
        // token the server does not know and gets 401.
        PreferenceUitl.getInstance(game).putString("userTk", "forged");
        dialog.findViewById(R.id.tv_my_gift).performClick();
        waitFor(() -> logged("get my gift package has exception = HTTP 401"));
    }

    /**
     * The television qualifier makes Robolectric report a TV UI mode, which sends the XiaoY click
     * to the QR code panel instead of the download panel.
     */
    @Test
    @Config(qualifiers = "television")
    public void onATvTheXiaoYDownloadIsAQrCode() {
        openGiftCentre();
        dialog.findViewById(R.id.tv_xiaoy).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_qr_code).getVisibility());
        // The QR image is set asynchronously, after the download URL has been fetched.
        waitFor(() -> ((ImageView) dialog.findViewById(R.id.iv_qr_code)).getDrawable() != null);
        // The URL points at the test server's own port and carries the app ID, channel and
        // signed-in account as query parameters.
        assertTrue(logged("print download url = http://localhost:" + mServer.getPort()
                + "/files/xiaoy/xiaoy.apk?appId=10001&channel=xysdk&recordType=sdk&xyAccount=xy_player_01"));
    }

    @Test
    public void onAPhoneTheXiaoYApkDownloadsWithProgress() {
        openGiftCentre();
        dialog.findViewById(R.id.tv_xiaoy).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_download).getVisibility());
        // The download button is pressed only after the URL has been logged.
        waitFor(() -> logged("print download url = "));
        dialog.findViewById(R.id.btn_download).performClick();
        waitFor(() -> text(R.id.tv_download_hint).startsWith("下载完成"));
        // A finished download leaves the bar at 100 and a file in the app's files folder as long
        // as the server's copy.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_download)).getProgress());
        assertEquals(new File(mData, "xiaoy/xiaoy.apk").length(), new File(game.getFilesDir(), "xiaoy.apk").length());

        // With the server stopped, the second attempt cannot connect, and that must end in the
        // retry hint.
        mServer.stop();
        dialog.findViewById(R.id.btn_download).performClick();
        waitFor(() -> text(R.id.tv_download_hint).equals("下载失败，请重试"));
    }

    @Test
    public void anInstalledXiaoYIsOpened() {
        // Registers XiaoY's package with the shadow package manager, so the click opens the app
        // instead of offering a download.
        PackageInfo xiaoY = new PackageInfo();
        xiaoY.packageName = "com.xy51.xiaoy";
        shadowOf(mContext.getPackageManager()).installPackage(xiaoY);
        openGiftCentre();
        dialog.findViewById(R.id.tv_xiaoy).performClick();
        // Checked by the class name of the started activity, so the dialog starts an explicit
        // component.
        assertEquals("com.lordalia.xiaoy.view.activity.GetGpuInfoActivity",
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }
}
