/*
 * UserCenterDialog itself has no members. Its nested CenterItemModel bundles a tag, a title and a
 * click listener, all final, for a dialog to render and call.
 */
package com.lordalia.stvgamesdk.plugin.windows;

import android.view.View;

public class UserCenterDialog {

    /** One item of the user centre: its tag picks the icon. */
    public static class CenterItemModel {
        private final String tag;
        private final String title;
        /**
         * All three are stored as given, null included; nothing here checks them.
         */
        private final View.OnClickListener onClickListener;

        public CenterItemModel(String tag, String title, View.OnClickListener onClickListener) {
            this.tag = tag;
            this.title = title;
            this.onClickListener = onClickListener;
        }

        public String getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        public View.OnClickListener getOnClickListener() {
            return onClickListener;
        }
    }
}
