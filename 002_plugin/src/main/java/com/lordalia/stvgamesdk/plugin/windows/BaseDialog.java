/*
 * Builds a title-less, full-screen dialog window around a subclass's layout. The constructor calls
 * the subclass's getBackGroundColor, getLayout and initView in that order. These calls happen
 * before the subclass's own constructor body runs, so they must not rely on fields the subclass
 * sets there.
 */
package com.lordalia.stvgamesdk.plugin.windows;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lordalia.stvgamesdk.plugin.utils.DisplayHelper;

/**
 * A full-screen dialog that shows the subclass's layout on the subclass's background colour.
 */
public abstract class BaseDialog extends Dialog {
    public Context mContext;
    protected int[] baseRealScreenSize;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        // Read once here for subclasses to use, so a later rotation or display change does not
        // update it.
        baseRealScreenSize = DisplayHelper.getRealScreenSize(context);
        // This must come before setContentView, because Android refuses window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(getBackGroundColor()));
        // Clears the decor view's default padding so the layout can reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        View rooView = LayoutInflater.from(context).inflate(getLayout(), null);
        setContentView(rooView);
        // Stretches the window over the whole screen; a dialog window otherwise wraps its content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Runs last, after the content is set, so the subclass can look up its views in the
        // inflated root.
        initView(rooView);
    }

    public abstract int getLayout();

    public abstract void initView(View rooView);

    public abstract int getBackGroundColor();
}
