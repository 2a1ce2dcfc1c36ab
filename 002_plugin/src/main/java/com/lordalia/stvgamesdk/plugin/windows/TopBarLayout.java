/*
 * Makes one white, padded text view the whole content of the bar. setTitleAndAction fills that
 * view and gives it the listener, so the tap target is the title text plus its 12dp padding, not
 * the whole bar.
 */
package com.lordalia.stvgamesdk.plugin.windows;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.utils.DensityUtil;

/**
 * A dialog's title bar: its title behind a back arrow; a click on it runs the back action.
 */
public class TopBarLayout extends RelativeLayout {
    private final TextView titleView;

    public TopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        // The unit is sp, as TextView.setTextSize(float) uses.
        titleView.setTextSize(20);
        int padding = DensityUtil.dip2px(context, 12);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView);
    }

    public void setTitleAndAction(String title, View.OnClickListener onClickListener) {
        // The arrow is plain text before the title, not a separate view, so it shares the title's
        // click target. Calling this again replaces both the text and the listener.
        titleView.setText("‹ " + title);
        titleView.setOnClickListener(onClickListener);
    }
}
