/*
 * Builds a full-screen, transparent-backed alert dialog that shows a message with OK and cancel
 * buttons, choosing a landscape or portrait layout when it is built. Cancel and the back key both
 * dismiss it, while OK does nothing until a listener is supplied through setPositiveButton. On
 * non-phone devices one button takes focus at once. Before normal dispatch, every key event and
 * each finger lift are passed to PluginMessage to report which input device is in use.
 */
package com.lordalia.stvgamesdk.plugin.windows;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.bean.PluginMessage;
import com.lordalia.stvgamesdk.plugin.utils.DensityUtil;
import com.lordalia.ysdk.utils.DeviceState;
import com.lordalia.stvgamesdk.plugin.utils.DisplayHelper;
import com.lordalia.stvgamesdk.plugin.utils.SelectorUtil;
import com.lordalia.stvgamesdk.plugin.widgets.PercentLinearLayout;

public class MyAlertDialog extends Dialog {

    private TextView alertMsg;
    private Button alertOkBtn;
    private Button alertCancelBtn;
    private View contentView;

    /**
     * Returns a new dialog on each call, not a shared instance, so callers must keep the reference
     * they get.
     */
    public static MyAlertDialog getInstance(Context context) {
        return new MyAlertDialog(context);
    }

    private Context mContext;

    public MyAlertDialog(Context context) {
        super(context, R.style.plugin_alert_dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        getWindow().setWindowAnimations(-1);
        // The window fills the screen with a transparent background and zero decor padding, so the
        // inflated layout alone decides where the visible panel sits.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        mContext = context;

        // The landscape layout is inflated first and replaced only when the orientation value is
        // 1; both layouts must define the same view ids or the lookups below return null.
        contentView = View.inflate(mContext, R.layout.alert_dialog_view, null);
        if (DeviceState.getOrientation(mContext) == 1) {
            contentView = View.inflate(mContext, R.layout.alert_dialog_view_portrait, null);
        }
        alertMsg = (TextView) contentView.findViewById(R.id.alert_dia_msg);
        alertOkBtn = (Button) contentView.findViewById(R.id.alert_dia_ok);
        alertCancelBtn = (Button) contentView.findViewById(R.id.alert_dia_cancel);
        roo_view = (PercentLinearLayout) contentView.findViewById(R.id.roo_view);
        // The panel background is built from a size scaled by DisplayHelper and a fixed dark
        // colour, so it needs no drawable resource.
        roo_view.setBackgroundDrawable(SelectorUtil.getDrawable(
                DisplayHelper.getInstance(mContext).getSizeByMinWidth(12),
                Color.parseColor("#3A3C59")));
        alertCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyAlertDialog.this.dismiss();
            }
        });
        // Padding is cleared so the selector background does not push the label off-centre.
        alertOkBtn.setPadding(0, 0, 0, 0);
        alertCancelBtn.setPadding(0, 0, 0, 0);
        setContentView(contentView);

        // Both branches set the same background; only phones also get 18sp button text.
        if (DensityUtil.isPhone(null)) {
            alertOkBtn.setBackgroundResource(R.drawable.pay_btn_selector);
            alertCancelBtn.setBackgroundResource(R.drawable.pay_btn_selector);
            alertOkBtn.setTextSize(18);
            alertCancelBtn.setTextSize(18);
        } else {
            alertOkBtn.setBackgroundResource(R.drawable.pay_btn_selector);
            alertCancelBtn.setBackgroundResource(R.drawable.pay_btn_selector);
        }
        // On non-phone devices one channel value focuses OK and every other channel, including a
        // null one, focuses cancel.
        if (!DensityUtil.isPhone(null)) {
            if (Launcher.mChannel != null && Launcher.mChannel.equalsIgnoreCase("shiboyun")) {
                setFocusBtn(alertOkBtn);
            } else {
                setFocusBtn(alertCancelBtn);
            }
        }
    }

    private void setFocusBtn(Button button) {
        button.setFocusableInTouchMode(true);
        button.setFocusable(true);
        button.requestFocus();
    }

    /**
     * A null or empty message is ignored, so the layout's default text stays.
     */
    public void setAlertMes(String mes) {
        if (alertMsg != null && !TextUtils.isEmpty(mes))
            this.alertMsg.setText(mes);
    }

    /**
     * Replaces the OK listener; OK does not dismiss the dialog, so the listener must call dismiss
     * if it should close.
     */
    public void setPositiveButton(View.OnClickListener onClickListener) {
        if (alertOkBtn != null)
            this.alertOkBtn.setOnClickListener(onClickListener);
    }

    private PercentLinearLayout roo_view;

    /**
     * 返回键事件
     */
    @Override
    public void onBackPressed() {
       // Calls dismiss directly, so back still closes the dialog even though setCancelable(false)
       // stops the default cancel.
       dismiss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a finger lifting reports a touch device; stylus, mouse and down or move events are
        // not reported.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int toolType = event.getToolType(event.getActionIndex());
            if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
                PluginMessage.onDeviceTypeMessage(false);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event, down or up, is reported before normal handling, so focus movement and
        // clicks still work.
        PluginMessage.pushDeviceTypeByKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }
}
