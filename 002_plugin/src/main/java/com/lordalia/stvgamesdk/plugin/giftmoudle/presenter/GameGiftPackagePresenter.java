/*
 * Drives the gift-package dialog: it fetches gift lists and a download address from the server and
 * hands the results back to the dialog, and on TV it shows that address as a rounded QR code while
 * other devices download the APK. requestDownloadUrl must run first, because only its non-TV
 * branch fills apkDownloadUrl, which downloadApk needs. Download work runs off the main thread and
 * reports failure, progress and success as messages to ProgressHandler, which calls back into the
 * dialog on the thread that built the presenter. removeHandler drops any pending messages.
 */
package com.lordalia.stvgamesdk.plugin.giftmoudle.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lordalia.ysdk.utils.LOG;
import com.lordalia.stvgamesdk.plugin.Launcher;
import com.lordalia.stvgamesdk.plugin.R;
import com.lordalia.stvgamesdk.plugin.bean.InitInfo;
import com.lordalia.stvgamesdk.plugin.framework.utils.BitmapUtil;
import com.lordalia.stvgamesdk.plugin.giftmoudle.GameGiftPackageDialog;
import com.lordalia.stvgamesdk.plugin.giftmoudle.contract.GameGiftPackageContract;
import com.lordalia.stvgamesdk.plugin.giftmoudle.model.GiftPackageBean;
import com.lordalia.stvgamesdk.plugin.giftmoudle.model.MyGiftPackageBean;
import com.lordalia.stvgamesdk.plugin.giftmoudle.model.RequestDownloadBean;
import com.lordalia.stvgamesdk.plugin.net.Api;
import com.lordalia.stvgamesdk.plugin.net.ApiContext;
import com.lordalia.stvgamesdk.plugin.net.JsonCallback;
import com.lordalia.stvgamesdk.plugin.utils.DensityUtil;
import com.lordalia.stvgamesdk.plugin.utils.PreferenceUitl;
import com.lordalia.stvgamesdk.plugin.utils.QRCodeUtil;
import com.lordalia.stvgamesdk.plugin.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GameGiftPackagePresenter implements GameGiftPackageContract.Presenter {

    /**
     * Tag used for the log lines this class writes.
     */
    private static final String TAG = "GameGiftPackagePresenter";
    /**
     * Package name checked by isInstallXiaoY and used to build the explicit component in openApk.
     */
    private static final String Y_APCKAGE_NAME = "com.xy51.xiaoy";
    /**
     * Three distinct message codes that writeStream2File and the download callback send to
     * ProgressHandler and that handleMessage switches on.
     */
    private static final int DOWNLOAD_FAILED = 0x2FD;
    private static final int DOWNLOAD_SUCCESS = 0x23D;
    private static final int DOWNLOAD_PROGRESS = 0x31E;
    private final GameGiftPackageDialog giftPackageDialog;
    private final ProgressHandler handler;
    private final Context mContext;
    /**
     * Set only in the non-TV branch of requestDownloadUrl; while it is null or empty, downloadApk
     * does nothing.
     */
    private String apkDownloadUrl;
    /**
     * Holds only the file name, not a full path, because the file is written under getFilesDir().
     * It is written on the download thread and read on the handler thread when success is
     * reported.
     */
    private String installPath;

    /**
     * The Handler is created here with no Looper argument, so it binds to the constructing
     * thread's Looper; that thread must have one, and it is where dialog callbacks run.
     */
    public GameGiftPackagePresenter(GameGiftPackageDialog dialog) {
        this.giftPackageDialog = dialog;
        handler = new ProgressHandler(this);
        mContext = giftPackageDialog.mContext;
    }

    /**
     * Unlike showLayout, this does not skip null views, so every argument must be non-null.
     */
    public void dismissLayout(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public void showLayout(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void downloadApk() {
        new Thread() {
            @Override
            public void run() {

                // Without a fetched URL the thread ends at once and the dialog gets no message at
                // all.
                if (!TextUtils.isEmpty(apkDownloadUrl)) {
                    String apkFileName;
                    String downloadUrl = apkDownloadUrl;
                    // Takes the name after the last slash, so a URL ending in "/files/game-1.apk"
                    // gives "game-1.apk"; a URL without an .apk suffix gets the fixed fallback
                    // name.
                    if (downloadUrl.endsWith(".apk")) {
                        apkFileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                    } else {
                        apkFileName = "XiaoY_Wen_Yu.apk";
                    }
                    installPath = apkFileName;
                    Request request  = new Request.Builder().get().url(downloadUrl).build();
                    OkHttpClient client = new OkHttpClient();
                    // enqueue returns at once, and OkHttp calls the callback on its own worker
                    // thread, so the file is written there and not on this thread.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LOG.e(TAG,"download apk has exception=" + e.getMessage());
                            handler.sendEmptyMessage(DOWNLOAD_FAILED);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            if (response.isSuccessful()){
                                writeStream2File(response, new File(giftPackageDialog.mContext.getFilesDir(), apkFileName));
                            } else {
                                // A non-2xx response is closed here because writeStream2File,
                                // which would otherwise consume the body, is never called for it.
                                response.close();
                                handler.sendEmptyMessage(DOWNLOAD_FAILED);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void setTextColor(TextView view, int start, int end) {
        // toString() drops any spans already on the text, so only the new colour span is kept.
        // Indices are character offsets into that text, start inclusive and end exclusive.
        SpannableString spannableString = new SpannableString(view.getText().toString());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FFE600"));
        spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        view.setText(spannableString);
    }

    @Override
    public void initDownloadQeCode(final String downloadUrl) {
        // The logo is loaded, the QR bitmap generated and its corners rounded on an io thread; the
        // result or error is then delivered on the main thread, where it may touch the dialog.
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                Bitmap centerIcon = BitmapUtil.createBitmapFromResource(mContext, R.drawable.qr_center_logo_text);
                Bitmap bitmap = QRCodeUtil.generateQrCodeBitmap(mContext, downloadUrl, centerIcon);
                if (bitmap == null) {
                    // A null bitmap means generation failed; the error message reaches the user as
                    // a toast in onError.
                    subscriber.onError(new Exception("二维码生成失败"));
                } else {
                    Bitmap bitmapWithRadius = getRoundedCornerBitmap(bitmap);
                    subscriber.onNext(bitmapWithRadius);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.getInstance(mContext).makeText(e.getMessage());
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        giftPackageDialog.showDownloadQrCode(bitmap);
                    }
                });
    }

    @Override
    public boolean isInstallXiaoY() {
        // Every installed package name is copied into a list and searched. A null package list
        // leaves the list empty, so the result is false.
        List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
        List<String> pName = new ArrayList<>();
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String pn = packages.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(Y_APCKAGE_NAME);
    }

    @Override
    public void openApk() {
        LOG.i(TAG, "y game installed");
        Intent i = new Intent();
        // Starts one fixed activity in that package by explicit component.
        ComponentName cn = new ComponentName(Y_APCKAGE_NAME, "com.lordalia.xiaoy.view.activity.GetGpuInfoActivity");
        i.setComponent(cn);
        mContext.startActivity(i);
    }

    @Override
    public void requestDownloadUrl() {
        String user_tk = InitInfo.getUserTk(mContext);
        Map<String, String> headers = ApiContext.getInstance(mContext).getHeaders();
        // The request is asynchronous: the layout switch below runs before this callback, so the
        // QR code or the download URL arrives after the layout is already visible.
        Api.getDownloadUrl(user_tk, headers, new JsonCallback<RequestDownloadBean>() {
            @Override
            public void onResponse(RequestDownloadBean response) {
                // A null response or a flag other than 1 is ignored silently; only transport
                // errors reach onError and show a toast.
                if (response != null && response.getFlag() == 1) {
                    RequestDownloadBean.DownloadDetailBean downloadDetail = response.getDownloadDetail();
                    String dealUrl = downloadDetail.getDownloadUrl();
                    // 打印日志
                    Log.i("JsonCallback", "print download url = " + dealUrl);
                    if (isTV()) {
                        String xyAccount = PreferenceUitl.getInstance(mContext).getString("xyCloudUserName", "");
                        LOG.i(TAG, "print xyAccount =" + xyAccount);
                        // The query is appended with "?", so dealUrl must not already have one. If
                        // dealUrl is D, app id 7 and channel c, the QR code encodes
                        // D?appId=7&channel=c&recordType=sdk&xyAccount= followed by the stored
                        // name, which is empty when no name is stored.
                        String qrCodeUrl = dealUrl + "?appId=" + Launcher.mAppId + "&channel=" + Launcher.mChannel + "&recordType=sdk&xyAccount=" + xyAccount;
                        LOG.i(TAG, "print download url = " + qrCodeUrl);
                        initDownloadQeCode(qrCodeUrl);
                    } else {
                        // Stored for a later downloadApk call; nothing is downloaded here.
                        apkDownloadUrl = dealUrl;
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.getInstance(mContext).makeText(e.getMessage());
            }
        });
        if (isTV()) {
            giftPackageDialog.showQrCodeLayout();
        } else {
            giftPackageDialog.showDownloadLayout();
        }
    }

    @Override
    public void initGiftPackageCenterListData() {
        LOG.i("xkq", "initGiftPackageCenterListData");

        String headerValue = InitInfo.getUserTk(mContext);
        String appId = String.valueOf(Launcher.mAppId);
        Api.getGiftPackageList(headerValue, appId, new JsonCallback<List<GiftPackageBean>>() {
            @Override
            public void onResponse(List<GiftPackageBean> response) {
                // The response is assumed non-null; an empty list leaves whatever the dialog
                // already shows.
                if (!response.isEmpty()) giftPackageDialog.showGiftPackageListData(response);
            }

            @Override
            public void onError(Exception e) {
                LOG.e(TAG, "get gift package has exception = " + e.getMessage());
            }
        });
    }

    @Override
    public void initMyGiftPackageListData() {
        LOG.i("xkq", "initMyGiftPackageListData");

        String headerValue = InitInfo.getUserTk(mContext);
        Map<String, String> headers = ApiContext.getInstance(mContext).getHeaders();
        Api.getMyGiftPackageList(headerValue, headers, new JsonCallback<MyGiftPackageBean>() {
            @Override
            public void onResponse(MyGiftPackageBean response) {
                // Only flag 1 counts as success; the list is passed on as returned, which may be
                // null or empty.
                if (response != null && response.getFlag() == 1) {
                    List<MyGiftPackageBean.IntegGiftListBean> integGiftList = response.getIntegGiftList();
                    giftPackageDialog.showMyGiftPackageListData(integGiftList);
                } else {
                    LOG.e(TAG, "request my gift package err");
                }
            }

            @Override
            public void onError(Exception e) {
                LOG.e(TAG, "get my gift package has exception = " +e.getMessage());
            }
        });
    }

    @Override
    public void setFunctionItemSelect(TextView function) {
        // Paired with setFunctionItemNormal, which undoes both the text colour and the background
        // set here.
        function.setTextColor(mContext.getResources().getColor(R.color.score_select_color));
        function.setBackgroundResource(R.drawable.bg_choose);
    }

    @Override
    public void setFunctionItemNormal(TextView function) {
        function.setTextColor(mContext.getResources().getColor(R.color.gift_package_item_text_color));
        function.setBackgroundResource(android.R.color.transparent);

    }

    /**
     * A rounded rectangle is drawn first as a mask; SRC_IN then keeps the source pixels only where
     * that mask has alpha, so the corners outside the arc become transparent. The paint colour
     * matters only through its full alpha. The radius is 10 dp turned into pixels for the current
     * screen.
     */
    private Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        int radius = DensityUtil.dip2px(mContext, 10);
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the new ARGB_8888 canvas to fully transparent, so that pixels outside the mask
        // stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Runs on OkHttp's callback thread; every report goes through the handler so the dialog is
     * updated on its own thread.
     */
    private void writeStream2File(Response response, File file) {
        InputStream is = null;
        byte[] buf = new byte[1024];
        int len;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            // contentLength() is -1 when the server sends no length, which the progress formula
            // below turns into 0.
            long total = response.body().contentLength();
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            long sum = 0;
            // Reads in 1 KiB chunks and posts one progress message per chunk. Example: with total
            // 2,000,000 and sum 500,000, progress is 0.25 * 100 = 25.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                Message message = handler.obtainMessage(DOWNLOAD_PROGRESS);
                message.arg1 = progress;
                handler.sendMessage(message);
            }
            is.close();
            fos.close();
            // Success is posted only after both streams closed without error; any IOException,
            // including one while closing, posts DOWNLOAD_FAILED instead.
            handler.sendEmptyMessage(DOWNLOAD_SUCCESS);

        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(DOWNLOAD_FAILED);
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static, with only a weak reference to the presenter, so queued messages do not keep the
     * presenter or its dialog alive.
     */
    private static class ProgressHandler extends Handler {

        private final WeakReference<GameGiftPackagePresenter> reference;

        ProgressHandler(GameGiftPackagePresenter presenter) {
            reference = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            GameGiftPackagePresenter presenter = reference.get();
            switch (msg.what) {
                case DOWNLOAD_FAILED:
                    presenter.giftPackageDialog.fileDownloadFailed();
                    break;
                case DOWNLOAD_SUCCESS:
                    // Passes the bare file name set in downloadApk; the dialog has to resolve it
                    // against getFilesDir().
                    presenter.giftPackageDialog.fileDownloadSuccess(presenter.installPath);
                    break;
                case DOWNLOAD_PROGRESS:
                    int progress = msg.arg1;
                    presenter.giftPackageDialog.downloadFileProgress(progress);
                default:
                    break;
            }
        }
    }

    /**
     * Removes every pending callback and message, so no download result is delivered after this
     * call.
     */
    public void removeHandler(){
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Anything DensityUtil.isPhone reports as not a phone is handled as a TV, which picks the
     * QR-code flow over direct download.
     */
    private boolean isTV() {
        return !DensityUtil.isPhone(null);
    }

}
