/*
 * Dialog-styled activity that turns a share code from its launch intent into a device preview. It
 * strips the code, fetches temporary share data from the server, decodes it into a
 * ShareDeviceInfo, records the device in DMDeviceDB and shows its MAC and name. Control runs from
 * onCreate or onNewIntent to parseIntentDataAndSet and getTmpData, through getBcByUUID when the
 * share has a license but no bc, and ends in onGetTmpData on the main thread. mSubscriptions holds
 * the running request and is cleared before each new one. mac is written by onGetTmpData and read
 * when the accept button passes it to MainActivity.
 */
package com.zenribex.airdiskhdd.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.zenribex.airdiskhdd.model.ShareDeviceBean;
import com.zenribex.airdiskhdd.model.ShareDeviceInfo;
import com.zenribex.airdiskhdd.server.DMRequester;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.server.model.GetTempDataResponse;
import com.zenribex.airdiskhdd.server.model.GetTempDataResponseData;
import com.zenribex.airdiskhdd.ui.MainActivity;
import com.google.gson.Gson;

import me.yokeyword.fragmentation.kit.KnifeKit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class GlobalShareDialog extends Activity {

    public static final String KEY_CODE = "KEY_CODE";
    @BindView(R.id.dialog_ok_two) Button dialog_ok_two;
    @BindView(R.id.dialog_cancel_two) Button dialog_cancel_two;
    @BindView(R.id.tv_share_device_mac) TextView tv_share_device_mac;
    @BindView(R.id.dialog_title) TextView dialog_title;
    @BindView(R.id.tv_share_device_model) TextView tv_share_device_model;
    @BindView(R.id.share_device_progressbar) ProgressBar share_device_progressbar;
    @BindView(R.id.llyt_shared_device_info) LinearLayout llyt_shared_device_info;

    private Activity mActivity;
    /**
     * MAC of the shown device; it stays null until a lookup succeeds, so accepting earlier sends a
     * null shareMac extra.
     */
    private String mac = null;
    /**
     * Each lookup clears this before adding its own subscription, and onDestroy unsubscribes it so
     * a late response no longer updates this activity's views.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.dialog_global_share);
        // Binding must follow setContentView, because the views are looked up in the content just
        // set, and must come before initView, which uses them.
        KnifeKit.bind(this);
        mActivity = this;
        // Touches outside the dialog window do not finish the activity.
        setFinishOnTouchOutside(false);

        // initView runs before the lookup starts so the progress bar is visible while the request
        // is in flight.
        initView();

        parseIntentDataAndSet();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the first intent and the old code would
        // be looked up again.
        setIntent(intent);
        parseIntentDataAndSet();
    }

    private void parseIntentDataAndSet() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            String keyCode = mIntent.getStringExtra(KEY_CODE);
            if (keyCode != null) {
                // Drops two characters from each end, e.g. "ab1234cd" becomes "1234"; a code
                // shorter than four characters makes substring throw.
                keyCode = keyCode.substring(2, keyCode.length() - 2);
                getTmpData(keyCode);
            }
        }

    }

    private void initView() {
        dialog_ok_two.setText(getString(R.string.DM_Settings_Share_Airdisk_Be_Invitated_Bounced_Connect));

        share_device_progressbar.setVisibility(View.VISIBLE);
        llyt_shared_device_info.setVisibility(View.GONE);
    }

    /**
     * Called from the subscribers on the main thread; it always swaps the progress bar for the
     * info panel, and a null info means the lookup failed, so the activity finishes and shows a
     * short toast.
     */
    public void onGetTmpData(ShareDeviceInfo info) {

        share_device_progressbar.setVisibility(View.GONE);
        llyt_shared_device_info.setVisibility(View.VISIBLE);
        if (info != null) {
            tv_share_device_mac.setText(info.getMac());
            tv_share_device_model.setText(info.getName());
            // Kept for the accept button, which sends it to MainActivity.
            mac = info.getMac();
        }else {
            finish();
            Toast.makeText(this, "out of date111111111", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick({R.id.dialog_cancel_two, R.id.dialog_ok_two})
    public void onClick(View v) {
        // Cancel only finishes; accept opens MainActivity with the device MAC under "shareMac" and
        // then finishes this dialog.
        switch (v.getId()) {
            case R.id.dialog_cancel_two:
                finish();
                break;
            case R.id.dialog_ok_two:
                //接受分享
                Intent mIntent = new Intent(this, MainActivity.class);
                mIntent.putExtra("shareMac", mac);
                startActivity(mIntent);
                finish();
                break;
        }
    }

    public void getTmpData(final String keyCode) {
        // A one-element source, so the first flatMap runs once per subscription and the request
        // starts only when subscribed.
        Boolean[] begin = new Boolean[]{true};
        // Unsubscribes any earlier lookup so a stale response cannot overwrite the new one.
        mSubscriptions.clear();
        Subscription s = Observable.from(begin)
                .flatMap(new Func1<Boolean, Observable<GetTempDataResponse>>() {
                             @Override
                             public Observable<GetTempDataResponse> call(Boolean begin) {
                                 return ObeserverHelper.getObeserverOnGetTempData(keyCode);
                             }
                         }
                )
                .flatMap(new Func1<GetTempDataResponse, Observable<ShareDeviceInfo>>() {
                    @Override
                    public Observable<ShareDeviceInfo> call(GetTempDataResponse getTempDataResponse) {
                        // The Base64 payload is parsed as a ShareDeviceBean; a non-empty bc stores
                        // the device and emits it, otherwise a non-empty license hands off to
                        // getBcByUUID and emits nothing, and every other case, including a null
                        // response or data, becomes an error.
                        if (getTempDataResponse != null) {
                            GetTempDataResponseData data = getTempDataResponse.getData();
                            if (data != null) {
                                // The decoded bytes become a String in the platform default
                                // charset before Gson parses them.
                                byte[] keyCodeByte = android.util.Base64.decode(data.getData(), android.util.Base64.DEFAULT);
                                String key = new String(keyCodeByte);
                                ShareDeviceBean deviceBean = new Gson().fromJson(key, ShareDeviceBean.class);
                                ShareDeviceInfo deviceInfo = deviceBean.info;
                                if (deviceInfo != null) {
                                    if(!TextUtils.isEmpty(deviceInfo.bc)) {
                                        DMDeviceDB.getInstance().addDeviceBean(new DMDeviceDBBean(deviceInfo.name, deviceInfo.getMac(), null, deviceInfo.getModel(), deviceInfo.bc));
                                        return Observable.just(deviceInfo);
                                    }else if(!TextUtils.isEmpty(deviceInfo.license)) {
                                        getBcByUUID(deviceInfo);
                                        // The chain completes here without an item, so the
                                        // subscriber below gets neither onNext nor onError;
                                        // getBcByUUID's own callbacks update the dialog.
                                        return Observable.empty();
                                    }
                                }
                            }
                        }
                        // Reaches onError, which calls onGetTmpData(null) and so finishes the
                        // activity.
                        return Observable.error(new Exception("get fail"));
                    }
                })
                .compose(DMRequester.<ShareDeviceInfo>getScheduler())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ShareDeviceInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onGetTmpData(null);
                    }

                    @Override
                    public void onNext(ShareDeviceInfo response) {
                        onGetTmpData(response);
                    }
                });
        mSubscriptions.add(s);
    }

    /**
     * Resolves a bc code from the share's license; on success it stores a record with that bc,
     * sets it on deviceInfo and shows it, while on failure or an empty bc it stores a record
     * holding the license and still shows deviceInfo, so the dialog stays open. Both records take
     * name, MAC and model from BaseValue.
     */
    public void getBcByUUID(final ShareDeviceInfo deviceInfo) {

        // Clearing here also unsubscribes the getTmpData chain that is calling this method,
        // leaving this lookup as the only entry.
        mSubscriptions.clear();
        Subscription s = ObeserverHelper.getObeserverOnBcByUuid(deviceInfo.license)
                .subscribeOn(Schedulers.immediate())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BCCodeBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        DMDeviceDBBean remoteDevice = new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac, deviceInfo.license, BaseValue.model);
                        DMDeviceDB.getInstance().addDeviceBean(remoteDevice);
                        onGetTmpData(deviceInfo);
                    }

                    @Override
                    public void onNext(BCCodeBean bcCodeBean) {
                        String bcCode = BCCodeBean.getBcCode(bcCodeBean);
                        if (!TextUtils.isEmpty(bcCode)) {
                            DMDeviceDBBean insertDeviceInfo = new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac, null, BaseValue.model, bcCode);
                            DMDeviceDB.getInstance().addDeviceBean(insertDeviceInfo);
                            deviceInfo.bc = bcCode;
                            onGetTmpData(deviceInfo);
                            onCompleted();
                        }else {
                            // An empty bc takes the same path as a failed request.
                            this.onError(new Exception("get info fail"));
                        }
                    }
                });
        mSubscriptions.add(s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once the composite is unsubscribed, anything added to it later is unsubscribed at once.
        mSubscriptions.unsubscribe();
    }
}
