/*
 * Shows the progress of a disk repair on the device, then offers a reboot and returns to
 * MainActivity. The start state comes from the intent. With a file model, the presenter is asked
 * to fix that path; without one, the activity listens for SDK repair-status callbacks and bus
 * disconnect events. Every status goes through callBackStatu, which switches the screen to fixing,
 * fixed or failed on the main thread. A fixed disk leads to a reboot dialog, a reboot call with
 * retries, and a timed progress dialog before MainActivity opens. A failure or a failed reboot
 * opens MainActivity after a delay. All Rx work is held in mCompositeSubscription and ended in
 * onDestroy.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.present.CheckDiskFixActivityP;
import com.zenribex.airdiskhdd.utils.GlideApp;
import com.zenribex.airdiskhdd.utils.RetryWithDelay;
import com.zenribex.airdiskhdd.view.ProgressDialog;
import com.zenribex.airdiskhdd.view.UDiskTextViewDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMReboot;
import com.zenribex.dmsdk.model.DMRet;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SupportActivity;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import rx.Emitter;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CheckDiskFixActivity extends SupportActivity<CheckDiskFixActivityP>
{

    @BindView(R.id.titlebar_title)
    TextView titlebarTitle;
    @BindView(R.id.layout_back)
    FrameLayout layout_back;
    @BindView(R.id.progress_pb)
    MaterialProgressBar progress_pb;
    @BindView(R.id.iv_fix_icon)
    ImageView iv_fix_icon;
    @BindView(R.id.tv_tip)
    TextView tv_tip;

    @BindView(R.id.tv_fix_disk_name)
    TextView tv_fix_disk_name;

    /**
     * Handle from attachListener, needed by removeListener in onDestroy.
     */
    private long cookie_disk;
    private long deviceCookie;

    /**
     * Boolean extra names handed to MainActivity: RELOAD after a repair failure, RESCAN after a
     * reboot or a failed reboot.
     */
    private static final String RELOAD = "reLoad";
    private static final String RESCAN = "reScan";
    UDiskTextViewDialog restartDialog;

    public static final String STATU = "STATU";

    /**
     * Start state; parseArg replaces it with the ordinal passed under STATU.
     */
    DiskFixActivity.Statu mStatu = DiskFixActivity.Statu.Fixing;

    ProgressDialog mProgressDialog;

    DMFile model;

    public static void startActivity(Context context, Bundle bundle)
    {
        Intent mIntent = new Intent(context, CheckDiskFixActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null)
        {
            mIntent.putExtras(bundle);
        }
        context.startActivity(mIntent);
    }

    @Override
    public void initData(Bundle savedInstanceState)
    {
        parseArg();
        initViews();

        // With a model, the repair targets that file's path with a leading slash; otherwise init
        // attaches the SDK status listener instead.
        if(model!=null){
            getP().fixDisk("/"+model.mPath);
        }else{
            init();
        }
    }

    public void init() {
        cookie_disk =  DMSdk.getInstance().attachListener(new DMSdk.DMDeviceStatusChangeListener() {
            @Override
            public void onDiskRepair(int statu) {
                // The SDK reports the status as an int that is used as a Statu ordinal; a value
                // outside the enum's range throws.
                CheckDiskFixActivity.this.callBackStatu(DiskFixActivity.Statu.values()[statu],null);
            }
        });

        // Any DisconnectEvent on the bus closes the screen, and bindToLifecycle ends this
        // subscription with the activity.
        RxBus.getDefault().toObservable().
                observeOn(AndroidSchedulers.mainThread()).
                compose(this.bindToLifecycle()).subscribe(event -> {
            if (event != null) {
                if (event instanceof DisconnectEvent) {
                    finish();
                }
            }
        });
    }

    Subscription callBackS;
    /**
     * Wraps one status in an Observable so that callers on any thread, such as the SDK listener,
     * update views on the main thread. The previous subscription is removed first so only the
     * latest stays tracked. Fixed and NorMal share the same finished UI.
     */
    public void callBackStatu(DiskFixActivity.Statu statu,String errorCode){
        DiskFixActivity.Statu[] statuList = new DiskFixActivity.Statu[1];
        statuList[0] = statu;
        if (callBackS != null)
            mCompositeSubscription.remove(callBackS);
        callBackS =
                Observable.from(statuList)
                        .subscribeOn(Schedulers.immediate())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<DiskFixActivity.Statu>() {
                            @Override
                            public void call(DiskFixActivity.Statu statu) {
                                switch (statu){
                                    case Fixing://修复中
                                        fixingUI();
                                        break;
                                    case Fixed:
                                    case NorMal://正常状态
                                        fixedUI();
                                        break;
                                    case FixFail://修复失败
                                        fixFailUI(errorCode);
                                        break;
                                }
                            }
                        });

        mCompositeSubscription.add(callBackS);
    }

    private void fixingUI()
    {
        displayFixAnimate(true);
        progress_pb.setVisibility(View.VISIBLE);
        String msg = getString(R.string.DM_MDNS_Repair_Disk_Ing);

        if(model!=null){
            // A "..." in the message becomes a name slot, so for example "Repairing..." becomes
            // "Repairing(%s)" and then "Repairing(disk1)" for a model named disk1.
            msg = msg.replace("...","(%s)");
            tv_fix_disk_name.setText(String.format(msg,model.mName));
        }else {
            tv_fix_disk_name.setText(msg);
        }
    }

    private void fixedUI(){
        System.out.println("test repairStatu fixedUI");

        displayFixAnimate(false);
        progress_pb.setVisibility(View.INVISIBLE);

        tv_fix_disk_name.setText(R.string.DM_MDNS_Repair_Disk_Done);

        // A finished repair always leads to the reboot prompt.
        showRestartDialog();
    }

    /**
     * Waits delay milliseconds off the UI, then opens MainActivity with extraName set to true and
     * closes this screen. The timer is in the composite so onDestroy cancels it.
     */
    private void gotoMainActivity(String extraName,long delay){
        Subscription s = Observable.timer(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        Intent mIntent = new Intent(CheckDiskFixActivity.this, MainActivity.class);
                        mIntent.putExtra(extraName, true);
                        startActivity(mIntent);
                        finish();
                    }
                });
        mCompositeSubscription.add(s);
    }

    private void fixFailUI(String errorCode){
        displayFixAnimate(false);
        tv_tip.setVisibility(View.INVISIBLE);
        progress_pb.setVisibility(View.INVISIBLE);

        // errorCode fills the format slot in the error-code text; a null errorCode is formatted as
        // the text "null".
        String msg = getString(R.string.DM_MDNS_Repair_Disk_Fail) +"\n"+ getString(R.string.DM_MDNS_Repair_Disk_Fail_Errorcode);
        tv_fix_disk_name.setText(String.format(msg,errorCode));

        Toast.makeText(this, getString(R.string.DM_SetUI_Failed_Operation), Toast.LENGTH_SHORT).show();
        // After a failure, returns to MainActivity with the reload flag two seconds later.
        gotoMainActivity(RELOAD,2000);
    }

    private void initViews()
    {
        titlebarTitle.setText(R.string.DM_Settings_More_Settings_Disk_Check);
        // The back button is hidden, and onKeyDown swallows the hardware back key, so the user
        // cannot leave during a repair.
        layout_back.setVisibility(View.INVISIBLE);

        callBackStatu(mStatu,null);
    }

    private void displayFixAnimate(boolean isStartAnim){
        // The GIF is loaded animated while work runs; asBitmap loads only its first frame, which
        // gives a still icon. Disk caching is off for both.
        if(isStartAnim){
            GlideApp.with(this).load("file:///android_asset/disk_fix_icon.gif").diskCacheStrategy(DiskCacheStrategy.NONE).into(iv_fix_icon);
        }else {
            GlideApp.with(this).asBitmap().load("file:///android_asset/disk_fix_icon.gif").diskCacheStrategy(DiskCacheStrategy.NONE).into(iv_fix_icon);
        }
    }


    private void parseArg()
    {
        // A missing STATU extra defaults to 0, the first Statu value.
        int extra = getIntent().getIntExtra(STATU, 0);
        mStatu = DiskFixActivity.Statu.values()[extra];
        model = (DMFile)getIntent().getSerializableExtra("model");
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_check_disk_fix;
    }

    @Override
    public CheckDiskFixActivityP newP()
    {
        return new CheckDiskFixActivityP();
    }

    @Override
    public boolean useDefaultImmersion()
    {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DiskFixScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiskFixScreen");
        MobclickAgent.onPause(this);
    }

    public CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    public void onDestroy() {
        mCompositeSubscription.unsubscribe();
        DMSdk.getInstance().removeListener(cookie_disk);
        DMSdk.getInstance().removeListener(deviceCookie);
        super.onDestroy();
    }

    protected void showRestartDialog() {
        // An open dialog is dismissed first so prompts do not stack. The new one cannot be
        // cancelled, so its single button, which starts the reboot, is the only way out.
        if (restartDialog != null && restartDialog.isShowing()) {
            restartDialog.dismiss();
            restartDialog = null;
        }
        restartDialog = new UDiskTextViewDialog(this, UDiskTextViewDialog.TYPE_ONE_BUTTON);
        restartDialog.getTitleLinearLayout().setVisibility(View.VISIBLE);
        restartDialog.setClickButtonDismiss(true);
        restartDialog.setContent(getString(R.string.DM_Settings_More_Settings_Disk_Check_OK));
        restartDialog.setCancelable(false);
        restartDialog.setTitleContent(getString(R.string.DM_Public_Tips));
        restartDialog.setLeftBtn(getString(R.string.DM_Update_Sure), (dialog, which) -> {
            reStartHdd();
        });
        restartDialog.show();
    }

    private Subscription reStartHddS = null;
    private void reStartHdd() {
        // If a reboot request is still running, a second tap is ignored; a finished one is just
        // dropped from the composite.
        if (reStartHddS != null) {
            if (!reStartHddS.isUnsubscribed()) {
                return;
            } else {
                mCompositeSubscription.remove(reStartHddS);
            }
        }
        reStartHddS = Observable.
                create(new Action1<Emitter<DMReboot>>() {
                    @Override
                    public void call(Emitter<DMReboot> emitter) {
                        // This runs on the IO thread, so showPragress posts its view changes to
                        // the main thread through mHandler.
                        showPragress(true);
                        DMReboot ret = DMSdk.getInstance().rebootAirDisk();
                        // A null reply or a network error becomes an error that retryWhen with
                        // RetryWithDelay(2, 200) can act on. Error code 0 passes the reply on, and
                        // any other code emits null, which the subscriber treats as a failed
                        // reboot.
                        if (ret == null || ret.errorCode == DMRet.ERROR_NETWORK) {
                            emitter.onError(new RetryWithDelay.RetryException("get info fail"));
                        } else if (ret.errorCode == 0) {
                            emitter.onNext(ret);
                        } else {
                            emitter.onNext(null);
                        }
                        emitter.onCompleted();
                    }
                }, Emitter.BackpressureMode.LATEST).retryWhen(new RetryWithDelay(2,200))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMReboot>() {
                    @Override
                    public void call(DMReboot mDMReboot) {
                        showPragress(false);
                        if (mDMReboot != null) {
                            //重启成功，开始显示进度条
                            CreateProgressWindow(mDMReboot.rebootTime > 0 ? mDMReboot.rebootTime : 60);
                        } else {
                            gotoMainActivity(RESCAN,1000);
                            Toast.makeText(CheckDiskFixActivity.this, getString(R.string.DM_Setings_More_Reboot_Fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showPragress(false);
                        Toast.makeText(CheckDiskFixActivity.this, getString(R.string.DM_Setings_More_Reboot_Fail),
                                Toast.LENGTH_SHORT).show();
                        gotoMainActivity(RESCAN,1000);
                    }
                });
        mCompositeSubscription.add(reStartHddS);
    }

    private Subscription intervalS  =null;
    /**
     * Shows a dialog whose progress ticks from 0 to 100 over about `seconds`. The tick period is
     * seconds * 10 ms, so 60 seconds gives a tick every 600 ms. takeUntil still passes tick 101
     * and then completes, and that tick closes the dialog and opens MainActivity with the rescan
     * flag. Any earlier dialog and interval are cleared first.
     */
    protected void CreateProgressWindow(int seconds) {
        cancelProgressDialog();
        if (intervalS != null)
            mCompositeSubscription.remove(intervalS);
        mProgressDialog = new ProgressDialog.Builder(this).
                setStyle(ProgressDialog.TYPE_NO_BUTTON)
                .setTitler(getString(R.string.DM_Setings_More_Reboot_Ing))
                .build();
        mProgressDialog.setBackGroundColor(R.drawable.progress_roundcornor_down_wirte);
        mProgressDialog.setProgress(0);
        mProgressDialog.show();
        intervalS = Observable.interval(seconds * 10, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        return aLong > 100;
                    }
                })
                .distinct()
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (aLong > 100) {
                            mCompositeSubscription.remove(intervalS);
                            cancelProgressDialog();
                            Intent mIntent = new Intent(CheckDiskFixActivity.this, MainActivity.class);
                            mIntent.putExtra("reScan", true);
                            startActivity(mIntent);
                            finish();
                        } else {
                            mProgressDialog.setProgress(aLong.intValue());
                        }
                    }
                });
        mCompositeSubscription.add(intervalS);
    }

    protected void cancelProgressDialog() {
        // Safe to call when no dialog exists; the field is always nulled so a later call does
        // nothing.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    /**
     * Created with the activity on the main thread, so posted runnables run there.
     */
    Handler mHandler = new Handler();
    private void showPragress(boolean isShow){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                displayFixAnimate(isShow);
                progress_pb.setVisibility(isShow? View.VISIBLE:View.INVISIBLE);
            }
        });

    }
}
