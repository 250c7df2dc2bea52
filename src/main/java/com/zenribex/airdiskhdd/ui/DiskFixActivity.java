/*
 * Shows the progress of a disk repair. It starts from a status ordinal passed in the intent, then
 * follows repair status codes pushed by a device SDK listener. Each status goes through
 * callBackStatu onto the main thread, which picks one of three UI states. Fixing shows an animated
 * icon and a progress bar. Done shows a static icon, then reopens the main screen with a reload
 * flag. Failed shows a static icon and an error-report button. A disconnect event on the bus
 * closes the screen. Rx subscriptions and SDK listeners are released in onDestroy.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.present.DiskFixActivityP;
import com.zenribex.airdiskhdd.utils.GlideApp;
import com.zenribex.airdiskhdd.view.CommonWarningTip;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SupportActivity;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

//修复硬盘
public class DiskFixActivity extends SupportActivity<DiskFixActivityP> {

    /**
     * 状态码，表明当前硬盘修复状态
     */
    public static final String STATU = "STATU";

    /**
     * 硬盘修复状态
     */
    public enum Statu {
        /**
         * Order matters: both the intent extra and the SDK repair code are turned into a value
         * with values()[n], so 0 is NorMal, 1 Fixing, 2 Fixed and 3 FixFail.
         */
        NorMal,
        Fixing,
        Fixed,
        FixFail
    }

    @BindView(R.id.progress_pb)
    MaterialProgressBar progress_pb;

    @BindView(R.id.tv_fix_disk_name)
    TextView tv_fix_disk_name;

    @BindView(R.id.iv_fix_icon)
    ImageView iv_fix_icon;

    @BindView(R.id.iv_error_send)
    ImageView ivErrorSend;

    @BindView(R.id.disk_fix_warning_tip)
    CommonWarningTip warningTip;

    /**
     * Holds the status and timer subscriptions so that onDestroy can cancel them all at once.
     */
    public CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    Statu mStatu = Statu.NorMal;

    /**
     * 启动 -- 常规方式启动
     *
     * @param context
     * @param data    extras 参数传递
     */
    public static void startActivity(Context context, Bundle data) {
        Intent mIntent = new Intent(context, DiskFixActivity.class);
        // NEW_TASK is added because callers may pass a non-Activity context, such as a service or
        // the application.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (data != null) {
            mIntent.putExtras(data);
        }
        context.startActivity(mIntent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        parseArg();
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.file_view_bkg_color)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        initViews();
        init();

    }

    public void init() {
        // The returned cookie is kept so that onDestroy can detach this listener. A status code
        // outside 0..3 throws from values()[status].
        cookie_disk = DMSdk.getInstance().attachListener(
                new DMSdk.DMDeviceStatusChangeListener() {
                    @Override
                    public void onDiskRepair(int status) {
                        callBackStatu(Statu.values()[status]);
                    }
                });

        // Bound to the activity lifecycle, so this subscription ends by itself. Any
        // DisconnectEvent closes the screen.
        RxBus.getDefault()
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object>bindToLifecycle())
                .subscribe(event -> {
                    if (event instanceof DisconnectEvent) {
                        if (event != null) {
                            finish();
                        }
                    }
                });
    }

    Subscription callBackS;
    private long cookie_disk, deviceCookie;

    /**
     * Can be called from the SDK callback thread. Wrapping the status in a one-element Observable
     * and observing on the main thread makes the view updates run on the UI thread.
     */
    public void callBackStatu(final Statu status) {
        Statu[] stas = {status};
        if (callBackS != null) {
            // In RxJava 1, removing a subscription from the composite also unsubscribes it. This
            // keeps only the latest status delivery pending.
            mCompositeSubscription.remove(callBackS);
        }
        callBackS = Observable.from(stas)
                .subscribeOn(Schedulers.immediate())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Statu>() {
                    @Override
                    public void call(Statu statu) {
                        switch (statu) {
                            case Fixing:
                                fixingUI();
                                break;
                            // NorMal is treated the same as Fixed. So with no STATU extra, the
                            // default 0 leads to the done screen and a redirect after two seconds.
                            case NorMal:
                            case Fixed:
                                fixedUI();
                                break;
                            case FixFail:
                                fixFailUI();
                                break;
                        }
                    }
                });

        mCompositeSubscription.add(callBackS);
    }


    /**
     * 修复中
     */
    private void fixingUI() {
        displayFixAnimate(true);
        progress_pb.setVisibility(View.VISIBLE);
        tv_fix_disk_name.setText(
                R.string.DM_MDNS_Repair_Disk_Ing
        );

    }


    /**
     * 修复完成后处理
     */
    private void fixedUI() {
        System.out.println("test repairStatu fixedUI");

        displayFixAnimate(false);
        progress_pb.setVisibility(View.INVISIBLE);
        tv_fix_disk_name.setText(
                R.string.DM_MDNS_Repair_Disk_Done
        );

        // After 2000 ms the main screen is opened with reLoad=true and this activity finishes. The
        // timer is in the composite, so destroying the activity first cancels the redirect.
        Subscription s = Observable
                .timer(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        Intent mIntent = new Intent(DiskFixActivity.this, MainActivity.class);
                        mIntent.putExtra("reLoad", true);
                        startActivity(mIntent);
                        finish();
                    }
                });
        mCompositeSubscription.add(s);
    }


    /**
     * 修复失败处理
     */
    private void fixFailUI() {
        displayFixAnimate(false);
        progress_pb.setVisibility(View.INVISIBLE);
        tv_fix_disk_name.setText(
                R.string.DM_MDNS_Repair_Disk_Fail
        );
        // The error-report button is only made visible in the failed state. Each failure sets a
        // new click listener that opens the error report screen.
        ivErrorSend.setVisibility(View.VISIBLE);
        ivErrorSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DiskFixActivity.this, ErrorSendActivity.class);
                startActivity(intent);
            }
        });


    }


    private void initViews() {

        // Applies the status parsed from the intent before any SDK callback arrives, so parseArg
        // must run before initViews.
        callBackStatu(mStatu);

        // The help text is a format string, and its placeholder is filled with an empty string.
        warningTip.show(String.format(getString(R.string.DM_MDNS_Disk_Repair_Fail_Help), ""));

        //提示栏关闭事件回调
        warningTip.setCloseBtnListener(() -> {
            warningTip.closeAnim();
        });

        warningTip.setTipLayoutClickListenert(() -> {
            Intent intent = new Intent(DiskFixActivity.this, TroubleShootingActivity.class);
            intent.putExtra("TYPE", TroubleShootingActivity.TroubleType.Disk_Repair_Fail_Help.ordinal());
            startActivity(intent);
        });
    }


    private void displayFixAnimate(boolean isStartAnim) {
        if (isStartAnim) {
            // Loads the asset normally, so the GIF animates. The disk cache is skipped because the
            // file is a local asset.
            GlideApp.with(this)
                    .load("file:///android_asset/disk_fix_icon.gif")
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(iv_fix_icon);

        } else {
            // asBitmap decodes only the first frame, which shows the same icon frozen.
            GlideApp.with(this)
                    .asBitmap()
                    .load("file:///android_asset/disk_fix_icon.gif")
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(iv_fix_icon);
        }
    }

    /**
     * 解析传递进来的参数 -- 硬盘修复状态
     */
    private void parseArg() {
        // Defaults to ordinal 0 (NorMal) when the extra is missing. A value outside 0..3 throws on
        // the next line.
        int ordinal = getIntent().getIntExtra(STATU, 0);
        mStatu = Statu.values()[ordinal];
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_disk_fix;
    }

    @Override
    public DiskFixActivityP newP() {
        return new DiskFixActivityP();
    }

    @Override
    public boolean useDefaultImmersion() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are consumed, so this screen is left only by the done redirect, a
        // disconnect, or another screen opened from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DiskFixScreen");
        MobclickAgent.onResume(DiskFixActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiskFixScreen");
        MobclickAgent.onPause(DiskFixActivity.this);
    }

    @Override
    public void onDestroy() {
        // Cancels the pending status delivery and the redirect timer before detaching both SDK
        // listener cookies.
        mCompositeSubscription.unsubscribe();
        DMSdk.getInstance().removeListener(cookie_disk);
        DMSdk.getInstance().removeListener(deviceCookie);
        super.onDestroy();
    }
}
