/*
 * Shows a splash screen and then moves on to MainActivity after a 1.5-second delay. onCreate picks
 * a localized splash image, stops AutoBackupService, and posts the delayed jump on mHandler.
 * onDestroy clears that pending jump. Once the window has focus, the activity checks the layout
 * height against the real screen size and saves in preferences whether the screen is used
 * full-screen. Page and session analytics start in onResume and end in onPause.
 */
package com.zenribex.airdiskhdd.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.service.AutoBackupService;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.jeremyfeinstein.slidingmenu.lib.NavigationTool;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class WelcomeActivity extends Activity {
    private RelativeLayout layout_welcome;
    private ImageView iv_welcome_icon ;
    /** 渐变展示启动屏 渐变展示结束后界面跳转 */
    AlphaAnimation animation;
    /**
     * Carries only the delayed jump to MainActivity. onDestroy removes every pending callback from
     * it.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        layout_welcome = (RelativeLayout) findViewById(R.id.layout_welcome);
        iv_welcome_icon = (ImageView) findViewById(R.id.iv_welcome_icon);
        final String languagecode =Locale.getDefault().getLanguage(); /*获取本地系统语言*/
        // Any system language reported as "zh" swaps in the alternate splash image, and every
        // other language keeps the layout's default.
        if(languagecode.trim().toLowerCase().equals("zh"))/*将字符串转换为小写后,判断是否为中文*/
            iv_welcome_icon.setImageResource(R.drawable.welcome8);
        MobclickAgent.setScenarioType(this,
                MobclickAgent.EScenarioType.E_UM_NORMAL);
        // The backup service is stopped twice, through its own static method and through the
        // platform's stopService, before the app continues.
        AutoBackupService.stopService();
        stopService(new Intent(this, AutoBackupService.class));
        // After 1500 ms, MainActivity starts and this splash finishes, so it does not stay on the
        // back stack.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            }
        }, 1500);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Point point = NavigationTool.getRealScreenSize(this);
        // A layout shorter than the real screen, with a navigation bar present, saves
        // FULL_SCREEN_ADAPTION as false. For example, a 2220 px layout on a 2340 px screen with a
        // bar saves false; a layout that fills the screen saves true.
        if (layout_welcome.getMeasuredHeight() < point.y
                && NavigationTool.NavigationBarIsExits(this)) {// 表示有NavigationBar
            SPUtils.put(this, "FULL_SCREEN_ADAPTION", false);
        } else {// 全屏
            SPUtils.put(this, "FULL_SCREEN_ADAPTION", true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the "WelcomeScreen" page and session for analytics. onPause closes both with
        // matching calls.
        MobclickAgent.onPageStart("WelcomeScreen");
        MobclickAgent.onResume(this);
    }

    /** 利用渐变方式做启动屏幕 */
    private void initAnimation() {
        animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1500);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 跳转主界面
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            }
        });
        layout_welcome.setAnimation(animation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WelcomeScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending runnable stops a splash destroyed early from starting MainActivity
        // afterwards.
        mHandler.removeCallbacksAndMessages(null);
        // GC
        if(null!=layout_welcome.getAnimation()){
            layout_welcome.getAnimation().cancel();
        }
        layout_welcome.clearAnimation();

        if (animation != null) {
            animation.setAnimationListener(null);
            animation.cancel();
            animation = null;
        }
    }
}
