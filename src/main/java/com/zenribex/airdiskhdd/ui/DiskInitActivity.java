/*
 * Guides the user through initialising and mounting a disk, showing one screen state at a time
 * from Statu. The starting state comes from an int extra that holds a Statu ordinal. Each *UI
 * method changes the shared views only when mStatu differs from its own state, so a repeated call
 * does nothing. Clicks on the next-step button hand work to DiskInitActivityP. Entering Initing
 * schedules a one-shot timer that later asks that object for the init status. A successful mount
 * opens MainActivity with a reload flag and closes this screen.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.present.DiskInitActivityP;
import com.zenribex.airdiskhdd.view.CommonWarningTip;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import me.yokeyword.fragmentation.SupportActivity;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class DiskInitActivity extends SupportActivity<DiskInitActivityP> {
    /**
     * Intent extra key whose int value must be a Statu ordinal.
     */
    public static String DiskStatuFlag = "DiskStatuFlag";
    /**
     * Time of the last back press that showed the quit toast. It starts at 0, so the first press
     * always only warns.
     */
    private long mExitTime = 0;
    /**
     * Null until initView runs, so the first *UI call always applies.
     */
    Statu mStatu = null;


    @BindView(R.id.progress_pb)
    MaterialProgressBar progress_pb;
    @BindView(R.id.text_content_llyt)
    LinearLayout text_content_llyt;
    @BindView(R.id.next_step)
    Button next_step;
    @BindView(R.id.titler_tv)
    TextView titler_tv;
    @BindView(R.id.content_titler_tv)
    TextView content_titler_tv;
    @BindView(R.id.content_text_tv)
    TextView content_text_tv;
    @BindView(R.id.disk_init_warning_tip)
    CommonWarningTip warningTip;
    @BindView(R.id.iv_error_send)
    ImageView ivErrorSend;
    @BindView(R.id.layout_back)
    FrameLayout titleBackBtn;
    @BindView(R.id.titlebar_title)
    TextView titleName;
    @BindView(R.id.iv_disk_init_main_tip)
    ImageView mainTip;

    /**
     * Created on first use by diskInitTimer, reused for every later schedule, and cancelled in
     * onDestroy.
     */
    private Timer initTimer;

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent mIntent = getIntent();
        // Falls back to UnInit when there is no intent or no extra.
        int DiskStatu = Statu.UnInit.ordinal();
        if (mIntent != null) {
            DiskStatu = mIntent.getIntExtra(DiskStatuFlag, Statu.UnInit.ordinal());
        }
        // Ordinals follow declaration order, not the switch order below: extra 2 maps to Mounting
        // and 3 to InitFail. A value outside 0..5 throws here.
        initView(Statu.values()[DiskStatu]);
        titleBackBtn.setVisibility(View.GONE);
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.file_view_bkg_color)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        getP().init();

        // Closing the tip also hides the error-send icon that mountFailDiskUI shows next to it.
        warningTip.setCloseBtnListener(() -> {
            warningTip.closeAnim();
            ivErrorSend.setVisibility(View.GONE);
        });
        // Opens the troubleshooting screen, passing the help type as an ordinal under "TYPE".
        warningTip.setTipLayoutClickListenert(()->{
            Intent intent = new Intent(this, TroubleShootingActivity.class);
            intent.putExtra("TYPE", TroubleShootingActivity.TroubleType.Disk_Initialize_Fail_Help.ordinal());
            startActivity(intent);
        });
    }

    @Override
    public boolean useDefaultImmersion() {
        return false;
    }

    private void initView(Statu mStatu) {
        switch (mStatu) {
            case UnInit:
                unInitDiskUI();
                break;
            case Initing:
                initingDiskUI();
                break;
            case InitFail:
                initFailDiskUI();
                break;
            case Mounting:
                mountingDiskUI();
                break;
            case MountFail:
                mountFailDiskUI();
                break;
            case Mounted:
                mountSuccessUI();
                break;
            default:
                finish();
        }
    }


    public void unInitDiskUI() {
        // This guard means a state's views are set, and for Initing a timer started, only when the
        // state actually changes.
        if (this.mStatu != Statu.UnInit) {
            this.mStatu = Statu.UnInit;
            titler_tv.setText(getString(R.string.DM_Disk_Not_Init_Title));
            progress_pb.setVisibility(View.GONE);
            text_content_llyt.setVisibility(View.VISIBLE);
            content_titler_tv.setVisibility(View.VISIBLE);
            content_text_tv.setText(getString(R.string.DM_Disk_Not_Init_Warm_Tip));
            next_step.setVisibility(View.VISIBLE);
            next_step.setText(getString(R.string.DM_Disk_Not_Init_Warm_Next));
        }
    }

    public void initingDiskUI() {
        if (this.mStatu != Statu.Initing) {
            this.mStatu = Statu.Initing;
            // INVISIBLE keeps the image's space in the layout, whereas GONE would remove it.
            mainTip.setVisibility(View.INVISIBLE);
            titler_tv.setText(getString(R.string.DM_Disk_Not_Init_Ing));
            progress_pb.setVisibility(View.VISIBLE);
            text_content_llyt.setVisibility(View.GONE);
            next_step.setVisibility(View.GONE);
            // One status check 150 000 ms (150 s) from now. Only entering Initing schedules it.
            diskInitTimer(150 * 1000);
        }
    }

    public void initFailDiskUI() {
        if (this.mStatu != Statu.InitFail) {
            this.mStatu = Statu.InitFail;
            mainTip.setImageResource(R.drawable.disk_init_fail_iamge);
            mainTip.setVisibility(View.VISIBLE);
            titler_tv.setText(getString(R.string.DM_Disk_Init_Fail_Main_Line));
            progress_pb.setVisibility(View.GONE);
            text_content_llyt.setVisibility(View.VISIBLE);
            content_titler_tv.setVisibility(View.GONE);
            content_text_tv.setText(getString(R.string.DM_Disk_Init_Fail_Tips));
            next_step.setVisibility(View.VISIBLE);
            next_step.setText(getString(R.string.DM_Disk_Init_Fail_Retry));
        }
    }

    public void mountingDiskUI() {
        if (this.mStatu != Statu.Mounting) {
            this.mStatu = Statu.Mounting;
            mainTip.setVisibility(View.INVISIBLE);
            titler_tv.setText(getString(R.string.DM_Disk_Init_Mounting));
            progress_pb.setVisibility(View.VISIBLE);
            text_content_llyt.setVisibility(View.GONE);
            next_step.setVisibility(View.GONE);
        }
    }

    public void mountFailDiskUI() {
        if (this.mStatu != Statu.MountFail) {
            this.mStatu = Statu.MountFail;
            mainTip.setImageResource(R.drawable.disk_init_fail_iamge);
            mainTip.setVisibility(View.VISIBLE);
            titler_tv.setText(getString(R.string.DM_Disk_Init_Done_Mount_Fail_Title));
            progress_pb.setVisibility(View.GONE);
            text_content_llyt.setVisibility(View.VISIBLE);
            content_titler_tv.setVisibility(View.GONE);
            content_text_tv.setText(getString(R.string.DM_Disk_Init_Done_Mount_Fail_Tip));
            next_step.setVisibility(View.VISIBLE);
            next_step.setText(getString(R.string.DM_Disk_Init_Fail_Retry));

            // The format argument is MountFail's ordinal as text, "5".
            warningTip.show(String.format(getString(R.string.DM_MDNS_Disk_Initialize_Fail_Help),Statu.MountFail.ordinal()+""));
            ivErrorSend.setVisibility(View.VISIBLE);
            // A fresh listener replaces the old one each time the screen enters MountFail.
            ivErrorSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(DiskInitActivity.this, ErrorSendActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    public void mountSuccessUI() {
        if (this.mStatu != Statu.Mounted) {
            Toast.makeText(this, getString(R.string.DM_Disk_Init_Done_Mount_Success), Toast.LENGTH_SHORT).show();
            // The state is recorded before MainActivity is started with reLoad=true and this
            // activity finishes.
            this.mStatu = Statu.Mounted;
            Intent mIntent = new Intent(this, MainActivity.class);
            mIntent.putExtra("reLoad", true);
            startActivity(mIntent);
            finish();
        }
    }

    private void diskInitTimer(int time) {
        if (initTimer == null) {
            initTimer = new Timer();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try{
                    // Runs on the Timer's own thread, not the UI thread. Any exception is printed
                    // and swallowed, and this task schedules nothing further.
                    getP().getDiskInitStatu();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // One-shot: it runs once after time milliseconds.
        initTimer.schedule(task, time);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_disk_init;
    }

    @Override
    public DiskInitActivityP newP() {
        return new DiskInitActivityP();
    }

    @OnClick({R.id.next_step})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step:
                // Only UnInit, InitFail and MountFail act here. Initing and Mounting hide the
                // button, and Mounted finishes the activity.
                switch (mStatu) {
                    case UnInit:
                    case InitFail:
                        getP().startDiskInit();
                        break;
                    case MountFail:
                        // The view switches to Mounting first, then the status is queried again; a
                        // new init is not started.
                        mountingDiskUI();
                        getP().getDiskInitStatu();
                        break;
                }
                break;
        }
    }

    // A second back press within two seconds exits the app through MainActivity
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a first press the method returns false without calling super. On a press within 2000
        // ms of it, for example at 10 000 ms and then 11 500 ms (a gap of 1500), it starts
        // MainActivity with exit=true, finishes, and still passes the key to super.
        boolean onKeyDown = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, R.string.DM_MainAc_Toast_Key_Back_Quit, Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
                return onKeyDown;
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("exit", true);
                startActivity(intent);
                finish();
            }
        }
        return onKeyDown || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking, paired with the calls in onPause.
        MobclickAgent.onPageStart("DiskInitScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiskInitScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending status check from running after the activity is gone.
        if (initTimer != null) {
            initTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Order matters: ordinals travel in the DiskStatuFlag extra and in the mount-fail help text,
     * so reordering changes their meaning.
     */
    public enum Statu {
        UnInit, Initing, Mounting, InitFail, Mounted, MountFail
    }
}
