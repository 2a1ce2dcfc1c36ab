/*
 * Builds the gift dialog on BaseDialog from its layout and hands all work to a
 * GameGiftPackagePresenter. The public show and download methods put results into the views. Three
 * tab views share one click handler with the download button. The first two tabs show a list, and
 * the third opens or fetches the XiaoY app. The list, QR code and download panels share one space,
 * and switching to one hides the other two. The dialog opens on the first tab, and dismissing it
 * makes the presenter remove its handler.
 */
package com.lordalia.stvgamesdk.plugin.giftmoudle;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.giftmoudle.model.GiftPackageBean;
import com.lordalia.stvgamesdk.plugin.giftmoudle.model.MyGiftPackageBean;
import com.lordalia.stvgamesdk.plugin.giftmoudle.presenter.GameGiftPackagePresenter;
import com.lordalia.stvgamesdk.plugin.windows.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift centre: the app's gift packages, the signed-in user's gifts and the XiaoY app (opened
 * when installed, else its download: a QR code on a TV, the APK on a phone).
 */
public class GameGiftPackageDialog extends BaseDialog implements View.OnClickListener {
    private GameGiftPackagePresenter presenter;
    /**
     * Tabs in order are gift centre, my gifts and XiaoY; onClick tells them apart by index.
     */
    private TextView[] functions;
    private ListView lvGift;
    private View llQrCode;
    private View llDownload;
    private ImageView ivQrCode;
    private TextView tvDownloadHint;
    private ProgressBar pbDownload;
    private Button btnDownload;

    public GameGiftPackageDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayout() {
        return R.layout.layout_gift_package_dialog;
    }

    @Override
    public int getBackGroundColor() {
        return Color.parseColor("#3A3C59");
    }

    @Override
    public void initView(View rooView) {
        functions = new TextView[]{rooView.findViewById(R.id.tv_gift_center), rooView.findViewById(R.id.tv_my_gift),
                rooView.findViewById(R.id.tv_xiaoy)};
        lvGift = rooView.findViewById(R.id.lv_gift);
        llQrCode = rooView.findViewById(R.id.ll_qr_code);
        llDownload = rooView.findViewById(R.id.ll_download);
        ivQrCode = rooView.findViewById(R.id.iv_qr_code);
        tvDownloadHint = rooView.findViewById(R.id.tv_download_hint);
        pbDownload = rooView.findViewById(R.id.pb_download);
        btnDownload = rooView.findViewById(R.id.btn_download);
        for (TextView function : functions) {
            function.setOnClickListener(this);
        }
        btnDownload.setOnClickListener(this);
        // Created after the views are found, because the presenter is built with this dialog and
        // used straight away.
        presenter = new GameGiftPackagePresenter(this);
        // "扫码" stands out in the QR code's hint.
        presenter.setTextColor(rooView.findViewById(R.id.tv_qr_hint), 0, 2);
        // Ties the presenter's handler to the dialog's life: when the dialog goes, the handler is
        // removed.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                presenter.removeHandler();
            }
        });
        // Opening on the first tab selects it and starts loading the gift centre list.
        onClick(functions[0]);
    }

    @Override
    public void onClick(View v) {
        if (v == btnDownload) {
            // The button stays disabled until fileDownloadSuccess or fileDownloadFailed enables it
            // again, so a second tap can't start a second download.
            btnDownload.setEnabled(false);
            presenter.downloadApk();
            return;
        }
        // Only the clicked tab gets the selected style; the others are set back to normal.
        for (TextView function : functions) {
            if (function == v) {
                presenter.setFunctionItemSelect(function);
            } else {
                presenter.setFunctionItemNormal(function);
            }
        }
        // The XiaoY tab leaves the panels as they are; showQrCodeLayout or showDownloadLayout
        // switches them when called.
        if (v == functions[2]) {
            if (presenter.isInstallXiaoY()) {
                presenter.openApk();
            } else {
                presenter.requestDownloadUrl();
            }
            return;
        }
        presenter.dismissLayout(llQrCode, llDownload);
        presenter.showLayout(lvGift);
        // Clearing the adapter first keeps the other tab's items off screen while the new list
        // loads.
        lvGift.setAdapter(null);
        if (v == functions[0]) {
            presenter.initGiftPackageCenterListData();
        } else {
            presenter.initMyGiftPackageListData();
        }
    }

    /**
     * Each package becomes "name：content"; an empty list leaves the view blank.
     */
    public void showGiftPackageListData(List<GiftPackageBean> list) {
        List<String> items = new ArrayList<>();
        for (GiftPackageBean bean : list) {
            items.add(bean.getGiftName() + "：" + bean.getGiftContent());
        }
        showItems(items);
    }

    public void showMyGiftPackageListData(List<MyGiftPackageBean.IntegGiftListBean> list) {
        List<String> items = new ArrayList<>();
        for (MyGiftPackageBean.IntegGiftListBean bean : list) {
            items.add(bean.getGiftName() + "  兑换码：" + bean.getGiftCode());
        }
        // Unlike the centre list, an empty gift list shows a single placeholder line.
        if (items.isEmpty()) {
            items.add("暂无礼包");
        }
        showItems(items);
    }

    private void showItems(List<String> items) {
        // ArrayAdapter with this constructor needs layout_gift_item to have a TextView at its
        // root.
        lvGift.setAdapter(new ArrayAdapter<>(mContext, R.layout.layout_gift_item, items));
    }

    public void showQrCodeLayout() {
        presenter.dismissLayout(lvGift, llDownload);
        presenter.showLayout(llQrCode);
    }

    public void showDownloadQrCode(Bitmap bitmap) {
        ivQrCode.setImageBitmap(bitmap);
    }

    public void showDownloadLayout() {
        presenter.dismissLayout(lvGift, llQrCode);
        presenter.showLayout(llDownload);
    }

    /**
     * progress is a percentage: 45 sets the bar to 45 and the hint to "正在下载 45%".
     */
    public void downloadFileProgress(int progress) {
        pbDownload.setProgress(progress);
        tvDownloadHint.setText("正在下载 " + progress + "%");
    }

    /**
     * Both endings re-enable the button so the download can be tried again.
     */
    public void fileDownloadSuccess(String installPath) {
        tvDownloadHint.setText("下载完成：" + installPath);
        btnDownload.setEnabled(true);
    }

    public void fileDownloadFailed() {
        tvDownloadHint.setText("下载失败，请重试");
        btnDownload.setEnabled(true);
    }
}
