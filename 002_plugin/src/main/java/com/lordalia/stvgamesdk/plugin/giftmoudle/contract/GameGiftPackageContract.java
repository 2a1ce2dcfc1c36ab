/*
 * Lists what the gift dialog asks of its presenter: loading the two lists, styling tabs, and
 * finding, showing, downloading or opening the XiaoY app.
 */
package com.lordalia.stvgamesdk.plugin.giftmoudle.contract;

import android.widget.TextView;

public interface GameGiftPackageContract {

    interface Presenter {
        void downloadApk();

        void setTextColor(TextView view, int start, int end);

        void initDownloadQeCode(String downloadUrl);

        boolean isInstallXiaoY();

        void openApk();

        void requestDownloadUrl();

        void initGiftPackageCenterListData();

        void initMyGiftPackageListData();

        void setFunctionItemSelect(TextView function);

        void setFunctionItemNormal(TextView function);
    }
}
