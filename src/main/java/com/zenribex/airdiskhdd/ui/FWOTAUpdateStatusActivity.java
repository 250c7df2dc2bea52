/*
 * Shows progress while a device applies a firmware update, then reports the result. The device IP
 * comes from the DEVICE_IP extra. initViews sets the downloading text and subscribes an Observable
 * that runs DMSdk's OTA progress registration on an io thread. The percent values go through
 * distinct() to the main thread, but onNext does nothing with them. Completion or error decides
 * the outcome. On success MainActivity is started with the reScan and isAutoConnect extras; on
 * failure a toast is shown. The screen finishes either way. The back key is blocked, and onDestroy
 * unsubscribes the pending registration.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.zenribex.airdiskhdd.R;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.api.IDMSdk;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportActivity;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import rx.Emitter;
import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FWOTAUpdateStatusActivity extends SupportActivity {


    /**
     * startActivity copies the caller's Bundle into the intent, so the caller must put the IP
     * under this key.
     */
    public static final String DEVICE_IP = "DEVICE_IP";

    @BindView(R.id.dialog_progress)
    MaterialProgressBar dialog_progress;

    @BindView(R.id.tv_update_status)
    TextView tv_update_status;

    public CompositeSubscription mSubscriptions = new CompositeSubscription();



    public static void startActivity(Context context, Bundle bundle) {
        Intent mIntent = new Intent(context, FWOTAUpdateStatusActivity.class);
        if (bundle != null) {
            mIntent.putExtras(bundle);
        }
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        parseArg();
        initViews();
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.file_view_bkg_color).fitsSystemWindows(true).statusBarDarkFont(true).init();
    }

    @Override
    public boolean useDefaultImmersion() {
        return false;
    }

    /**
     * Null when the extra is absent; it is passed to the SDK as it is.
     */
    String ip;

    private void parseArg() {
        ip = getIntent().getStringExtra(DEVICE_IP);
    }

    private void initViews() {
        tv_update_status.setText(getString(R.string.DM_setting_upgrade_downloading));
        dialog_progress.setVisibility(View.VISIBLE);
        setUpdatingProgressListenter();
    }

    private void setUpdatingProgressListenter() {
        Subscription s = Observable.create(new Action1<Emitter<Integer>>() {
            @Override
            public void call(Emitter<Integer> emitter) {
                // The SDK's return value decides the result: 0 emits a final 100 and completes,
                // and any other value signals an error. Percent values sent while the call runs go
                // to the observer before that.
                int ret = DMSdk.getInstance().registerOTAV2ProgressListenter(new IDMSdk.FwUpgradeListener() {
                    @Override
                    public int onProgressChange(long total, long already) {
                        // For total 2000 and already 500, the value is 25. Values above 100 are
                        // capped, so already 2100 also gives 100.
                        int percent = (int) ((already * 100) / total);
                        if (percent > 100) {
                            percent = 100;
                        }
                        emitter.onNext(percent);
                        return 0;
                    }
                }, ip);

                if (ret == 0) {
                    emitter.onNext(100);
                    emitter.onCompleted();
                } else {
                    emitter.onError(new Exception("updating fail!"));
                }
            }
        }, Emitter.BackpressureMode.LATEST)
                .subscribeOn(Schedulers.io())
                .distinct()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                        updateResult(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        updateResult(false);
                    }

                    @Override
                    public void onNext(Integer integer) {

                    }
                });
        mSubscriptions.add(s);
    }

    private void updateResult(boolean isSuccess) {
        dialog_progress.setVisibility(View.GONE);
        // The same status text is set for both outcomes; it is visible only until finish() runs.
        tv_update_status.setText(getString(R.string.DM_setting_getotaupgrade_successful_tips_content));
        if (isSuccess) {
            // The two boolean extras are read by MainActivity.
            Intent mIntent = new Intent(FWOTAUpdateStatusActivity.this, MainActivity.class);
            mIntent.putExtra("reScan", true);
            mIntent.putExtra("isAutoConnect", true);
            startActivity(mIntent);
        } else {
            Toast.makeText(this, "ota update fail!", Toast.LENGTH_SHORT).show();
        }
        // The screen always closes after a result, whether it succeeded or failed.
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ota_update_status;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user here until the update result arrives.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FWOTAUpdateStatusScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FWOTAUpdateStatusScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        // unsubscribe() cancels the pending SDK work; it also makes the composite cancel anything
        // added later, which is fine because the screen is ending.
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }
}
