/*
 * Exercises the plugin's alert and "more" dialogs on a started game under Robolectric. The tests
 * check the text shown, clicks reaching their listeners, input events reported to lua(), default
 * focus on a TV, and each way a dialog closes.
 */
package com.lordalia.stvgamesdk.plugin;

import static com.xy51.ygzxy.InputAndLifecycleTest.finger;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.windows.MyAlertDialog;
import com.lordalia.stvgamesdk.plugin.windows.UserCenterDialog.CenterItemModel;
import com.lordalia.stvgamesdk.plugin.windows.UserMoreDialog;
import com.obletec.XyGame.stv.XyGame;
import com.xy51.ygzxy.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PluginDialogsTest extends AppTestBase {

    @Test
    public void alertShowsItsMessageRunsOkAndReportsTouch() {
        XyGame game = startGame();
        MyAlertDialog alert = MyAlertDialog.getInstance(game);
        List<String> clicked = new ArrayList<>();
        alert.setAlertMes("确定退出游戏吗？");
        alert.setPositiveButton(v -> clicked.add("ok"));
        alert.show();
        assertEquals("确定退出游戏吗？", ((TextView) alert.findViewById(R.id.alert_dia_msg)).getText().toString());
        // One remote key press and one touch, so lua() must hold events tagged with both device
        // kinds.
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        alert.dispatchTouchEvent(finger(MotionEvent.ACTION_UP, 10));
        assertTrue(lua().contains("\"device\":\"remote\"") && lua().contains("\"device\":\"touch\""));
        // isShowing is checked only after cancel, so this test does not tell whether OK alone
        // closes the alert.
        alert.findViewById(R.id.alert_dia_ok).performClick();
        assertEquals(Arrays.asList("ok"), clicked);
        alert.findViewById(R.id.alert_dia_cancel).performClick();
        assertFalse(alert.isShowing());

        // A second alert with no button set, closed with the back key.
        MyAlertDialog back = MyAlertDialog.getInstance(game);
        back.show();
        back.onBackPressed();
        assertFalse(back.isShowing());
    }

    @Test
    @Config(qualifiers = "television")
    public void onATvTheFocusStartsOnCancelOrOnOkForShiboyun() {
        XyGame game = startGame();
        assertTrue(MyAlertDialog.getInstance(game).findViewById(R.id.alert_dia_cancel).isFocused());
        Launcher.mChannel = "shiboyun";
        assertTrue(MyAlertDialog.getInstance(game).findViewById(R.id.alert_dia_ok).isFocused());
    }

    /**
     * Draws the drawable into an 8×8 bitmap and returns the ARGB of its centre pixel (4,4). It
     * returns 0 for no drawable, which the wait below treats as not loaded yet.
     */
    private static int color(Drawable drawable) {
        if (drawable == null) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 8, 8);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4);
    }

    @Test
    public void moreDialogShowsItsItemsAndCloses() {
        XyGame game = startGame();
        List<String> clicked = new ArrayList<>();
        List<CenterItemModel> items = new ArrayList<>();
        // Each listener records its own tag, so the click order can be compared at the end.
        for (String tag : new String[]{"FAQ", "help", "moreGames", "gift"}) {
            items.add(new CenterItemModel(tag, tag + "标题", v -> clicked.add(tag)));
        }
        UserMoreDialog more = new UserMoreDialog(game);
        more.setMoreCenterItemList(items);
        more.show();
        // The version label is filled without any setter being called in this test.
        assertEquals("v1.0.0", ((TextView) more.findViewById(R.id.tv_version)).getText().toString());
        GridView grid = more.findViewById(R.id.gv_more_game);
        // Icons load asynchronously through Glide, so the wait lasts until four cells exist and
        // the last icon draws a non-zero colour.
        waitFor(() -> grid.getChildCount() == 4 && color(((ImageView) grid.getChildAt(3).findViewById(R.id.iv_icon)).getDrawable()) != 0);
        // Expected icon colours in tag order: FAQ, help, moreGames, gift.
        int[] colors = {0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF9E9E9E};
        for (int i = 0; i < 4; i++) {
            ImageView icon = grid.getChildAt(i).findViewById(R.id.iv_icon);
            // Compares blue, green and red one byte at a time (shift 0, 8, 16) and skips alpha.
            // For example, 0xFF43A047 >> 8 & 0xFF gives 0xA0 for green. A tolerance of 8 covers
            // the 5- and 6-bit channel steps.
            for (int shift = 0; shift < 24; shift += 8) {
                // Glide decodes to RGB_565, which rounds each channel.
                assertEquals(colors[i] >> shift & 0xFF, color(icon.getDrawable()) >> shift & 0xFF, 8);
            }
            // Icons are clicked in grid order, and that must reach the listeners in list order.
            icon.performClick();
        }
        assertEquals(Arrays.asList("FAQ", "help", "moreGames", "gift"), clicked);
        ((ViewGroup) more.findViewById(R.id.rl_title)).getChildAt(0).performClick();
        // Clicking the title bar's first child, just above, closed the dialog.
        assertFalse(more.isShowing());
        more.show();
        // The back key passed to onKeyDown also closes it.
        more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(more.isShowing());
        more.show();
        // A touch 10px from the left edge keeps the dialog open, while one 10px in from the right
        // edge closes it.
        more.onTouchEvent(finger(MotionEvent.ACTION_DOWN, 10));
        assertTrue(more.isShowing());
        more.onTouchEvent(finger(MotionEvent.ACTION_DOWN, game.getResources().getDisplayMetrics().widthPixels - 10));
        assertFalse(more.isShowing());
    }
}
