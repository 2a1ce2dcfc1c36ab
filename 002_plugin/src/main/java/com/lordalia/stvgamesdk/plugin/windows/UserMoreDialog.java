/*
 * Shows a grid of extra user-centre entries that the caller supplies as CenterItemModel objects
 * through setMoreCenterItemList. The inner adapter reads that list live each time the grid asks
 * for a count or a cell, so a null list shows an empty grid. Each cell takes its icon from the
 * model's tag, its text from the title and its click action from the model's listener. The dialog
 * closes from the top bar action, the back key, or a tap that no view handles and that falls right
 * of 43% of the screen width.
 */
package com.lordalia.stvgamesdk.plugin.windows;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.constant.PluginConstants;
import com.lordalia.stvgamesdk.plugin.utils.DensityUtil;
import com.lordalia.stvgamesdk.plugin.utils.DisplayHelper;
import com.lordalia.stvgamesdk.plugin.widgets.FocusGridView;

import java.util.List;

public class UserMoreDialog extends BaseDialog {
    private static final String TAG = "UserMoreGameDialog";
    private List<UserCenterDialog.CenterItemModel> moreCenterItemList;

    public List<UserCenterDialog.CenterItemModel> getMoreCenterItemList() {
        return moreCenterItemList;
    }

    public void setMoreCenterItemList(List<UserCenterDialog.CenterItemModel> moreCenterItemList) {
        this.moreCenterItemList = moreCenterItemList;
    }

    private FocusGridView gv_more_game;
    private TopBarLayout topBarLayout;
    private TextView tv_version;

    private int screenWidth;

    public UserMoreDialog(@NonNull Context context) {
        super(context);
        // Element 0 of the real screen size is the width used by the outside-tap test in
        // onTouchEvent.
        this.screenWidth = DisplayHelper.getRealScreenSize(context)[0];
    }

    @Override
    public int getLayout() {
        return R.layout.layout_more_game_dialog;
    }

    @Override
    public void initView(View rooView) {
        tv_version = rooView.findViewById(R.id.tv_version);
        tv_version.setText("v" + PluginConstants.SDK_VERSION_NAME);
        gv_more_game = rooView.findViewById(R.id.gv_more_game);
        MyAdapter adapter = new MyAdapter();
        gv_more_game.setAdapter(adapter);
        // Row spacing is 2% of the base screen width, e.g. 1920 px gives 38.4, truncated to 38 px.
        float spacing = 0.02f * baseRealScreenSize[0];
        gv_more_game.setVerticalSpacing((int) spacing);
        topBarLayout = rooView.findViewById(R.id.rl_title);
        topBarLayout.setTitleAndAction("更多", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }


    @Override
    public int getBackGroundColor() {
        // Alpha is zero, so the dialog window itself is fully transparent.
        return Color.parseColor("#00000000");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down dismisses, then the event still goes to the superclass handler.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getRawX();   //点击位置相对于整个屏幕左上角的X坐标
            // Dialog touch handling only sees touches that no view consumed; with a 1920 px width
            // the threshold is (int)(825.6) = 825, so a tap at x 900 dismisses and one at x 500
            // does not.
            if (x > (int) (screenWidth * 0.43)) {
                dismiss();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list gives a count of zero, so the grid never calls getView and the unguarded
            // get there is never reached.
            return moreCenterItemList == null ? 0 : moreCenterItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return moreCenterItemList == null ? null : moreCenterItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views the grid recycles keep their ViewHolder in the tag, which avoids repeated
            // inflation and findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_more_game_item, parent, false);
                holder.iv_icon = convertView.findViewById(R.id.iv_icon);
                holder.tv_dec = convertView.findViewById(R.id.tv_dec);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UserCenterDialog.CenterItemModel centerItemModel = moreCenterItemList.get(position);
            // On non-phone devices the icons take focus, so focus can move between grid cells and
            // a key can trigger their click listener.
            if (!DensityUtil.isPhone(mContext)) {
                holder.iv_icon.setFocusable(true);
                holder.iv_icon.setFocusableInTouchMode(true);
            }
            // Tags other than the three listed keep the default icon; a null tag makes the string
            // switch throw NullPointerException, so each model needs a non-null tag.
            int iconRes = R.drawable.uc_default_icon;
            String tag = centerItemModel.getTag();
            switch (tag) {
                case "FAQ":
                    iconRes = R.drawable.iv_more_faq;
                    break;
                case "help":
                    iconRes = R.drawable.iv_more_help;
                    break;
                case "moreGames":
                    iconRes = R.drawable.iv_more_games;
                    break;
            }
            // Glide loads the local drawable into the recycled ImageView, replacing whatever icon
            // the view last showed.
            Glide.with(mContext).load(iconRes).into(holder.iv_icon);
            holder.iv_icon.setClickable(true);
            // The model supplies the click action, so this dialog has no per-item logic of its
            // own.
            holder.iv_icon.setOnClickListener(centerItemModel.getOnClickListener());
            holder.tv_dec.setText(centerItemModel.getTitle());
            return convertView;
        }
    }


    /**
     * Holds the icon and label of one grid cell so they can be found again when the cell is
     * reused.
     */
    private static class ViewHolder {
        private ImageView iv_icon;
        private TextView tv_dec;
    }
}
