/*
 * Decodes a QR code from an image picked through a content Uri and hands the result to the
 * QRScanFragment view. reqestBcCode resolves the Uri to a file path with the content resolver. It
 * then decodes the bitmap and the QR text on the io scheduler and delivers a BcCodeResult on the
 * main thread. mSubscriptions holds the running request until stop ends it.
 */
package com.zenribex.airdiskhdd.present;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.zenribex.airdiskhdd.ui.QRScanFragment;

import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class QRScanFragmentP extends SPresent<QRScanFragment> {

    /**
     * Holds at most one decode request, because reqestBcCode clears it before adding the new one.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();


    /**
     * 请求二维码
     */
    public void reqestBcCode(final Uri locationUri) {
        // clear unsubscribes a decode still in flight, so only the latest pick reaches the view,
        // and the composite stays usable for the add below.
        mSubscriptions.clear();
        Subscription s = Observable.
                fromCallable(new Callable<BcCodeResult>() {
                    @Override
                    public BcCodeResult call() throws Exception {

                        BcCodeResult bcCodeResult = new BcCodeResult();

                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // Get the cursor
                        Cursor cursor =
                                getV().getContext().getApplicationContext().getContentResolver().query(
                                        locationUri, filePathColumn, null, null, null);

                        // With no cursor the Uri could not be queried; the view still receives a
                        // result, with ret false.
                        if (cursor == null) {
                            bcCodeResult.ret = false;
                            return bcCodeResult;
                        }

                        cursor.moveToFirst();

                        if (filePathColumn == null || filePathColumn.length <= 0){
                            bcCodeResult.ret = false;
                            cursor.close();
                            return bcCodeResult;
                        }

                        // The DATA column of the first row is read as a file path for
                        // BitmapFactory.
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String imgDecodableString = cursor.getString(columnIndex);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        options.inDither = true;
                        Bitmap bm = BitmapFactory.decodeFile(imgDecodableString);
                        if (null != bm)
                        {
                            bcCodeResult.bcCode = QRCodeDecoder.syncDecodeQRCode(bm);
                            // ret starts false, so a bitmap without a readable QR code yields ret
                            // false and a null bcCode.
                            if (bcCodeResult.bcCode != null)
                                bcCodeResult.ret = true;
                        }
                        else
                        {
                            bcCodeResult.ret = false;
                        }

                        cursor.close();
                        return bcCodeResult;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BcCodeResult>() {
                    @Override
                    public void call(BcCodeResult bcCodeResult) {
                        // Runs on the main thread because of observeOn, so the view can touch its
                        // widgets here.
                        getV().onRequeBcCode(bcCodeResult);
                    }

                });
        mSubscriptions.add(s);

    }


    /**
     * ret is true only when a bitmap was decoded and QRCodeDecoder returned non-null text into
     * bcCode.
     */
    public static class BcCodeResult {
        public boolean ret;
        public String bcCode;
    }

    /**
     * unsubscribe is terminal for a CompositeSubscription, so a reqestBcCode call after stop has
     * its request cancelled as soon as it is added.
     */
    public void stop() {
        mSubscriptions.unsubscribe();
    }

}
