/*
 * Shows a feedback screen in one of two forms chosen by the system language. For language code
 * "zh" it embeds the feedback SDK's fragment in a frame. For every other language it loads a fixed
 * web page in a WebView. The flag set in initData records that choice and steers status-bar setup,
 * back handling and cleanup in onDestroy.
 */
package com.zenribex.airdiskhdd.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.zenribex.airdiskhdd.R;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Locale;
import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.SupportActivity;

@SuppressLint("SetJavaScriptEnabled")
public class FeedBackActivity extends SupportActivity implements View.OnClickListener {

    @BindView(R.id.titlebar_title)
    public TextView titlebar_title;
    @BindView(R.id.titlebar_left)
    public ImageView titlebar_left;

    @BindView(R.id.layout_back)
    public FrameLayout layout_back;

    /**
     * Set to true for every language other than "zh", not just English, and it stays false until
     * initData runs.
     */
    boolean isEnglishSystem = false;

    @BindView(R.id.llyt_feed_back_en)
    public LinearLayout llyt_feed_back_en;
    @BindView(R.id.flyt_feed_back_zh)
    public FrameLayout flyt_feed_back_zh;

    @BindView(R.id.wv_feedback)
    public WebView wv_feedback;

    public static final String URL = "https://www.vendor.example/en/";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup matches the branch taken in initData. The WebView is detached from its container
        // and destroyed only when it was used; otherwise the SDK's fragment and activity
        // references are cleared.
        if (isEnglishSystem) {

            llyt_feed_back_en.removeView(wv_feedback);
            wv_feedback.removeAllViews();
            wv_feedback.destroy();
        } else {
            FeedbackAPI.cleanFeedbackFragment();
            FeedbackAPI.cleanActivity();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String languageCode = Locale.getDefault().getLanguage();
        // The code is trimmed and lower-cased before comparing. For example, "zh" takes the SDK
        // path, while "en" or "fr" takes the web path.
        if (languageCode.trim().toLowerCase().equals("zh")) {
            isEnglishSystem = false;
            flyt_feed_back_zh.setVisibility(View.VISIBLE);
            llyt_feed_back_en.setVisibility(View.GONE);

            // Hands this activity to the SDK before the fragment is requested. The replace and
            // commit happen only when the SDK invokes the Callable passed below.
            FeedbackAPI.activity = this;
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction transaction = fm.beginTransaction();
            Fragment feedback = FeedbackAPI.getFeedbackFragment();
            FeedbackAPI.setFeedbackFragment(new Callable() {
                @Override
                public Object call() throws Exception {
                    transaction.replace(R.id.flyt_feed_back_zh, feedback);
                    transaction.commit();
                    return null;
                }
            }, null);
        } else {
            isEnglishSystem = true;
            titlebar_title.setText(R.string.DM_Set_Feedback);
            titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);

            flyt_feed_back_zh.setVisibility(View.GONE);
            llyt_feed_back_en.setVisibility(View.VISIBLE);


            wv_feedback.requestFocus();

            // Enables JavaScript and zoom with hidden on-screen zoom controls, disables file
            // access, and caches in the app's cache directory with the default cache mode.
            wv_feedback.getSettings().setLoadWithOverviewMode(true);
            wv_feedback.getSettings().setAllowFileAccess(false);
            wv_feedback.getSettings().setUseWideViewPort(true);
            wv_feedback.getSettings().setBuiltInZoomControls(true);
            wv_feedback.getSettings().setSupportZoom(true);
            wv_feedback.getSettings().setDisplayZoomControls(false);

            wv_feedback.getSettings().setJavaScriptEnabled(true);
            wv_feedback.getSettings().setAppCachePath(getCacheDir().getAbsolutePath());
            wv_feedback.getSettings().setAppCacheEnabled(true);
            wv_feedback.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);


            wv_feedback.loadUrl(URL);

        }
    }

    @Override
    public boolean useDefaultImmersion() {
        // Only the "zh" path sets up its own status bar in the main green colour. The returned
        // value is the flag itself.
        if (!isEnglishSystem) {
            mImmersionBar = ImmersionBar.with(this);
            mImmersionBar.statusBarColor(R.color.main_green).fitsSystemWindows(false).init();
        }
        return isEnglishSystem;
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_feedback;
    }

    @Override
    public Object newP() {
        return null;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In the web path, the back key steps back through the WebView's history; otherwise the
        // default back handling runs.
        if (isEnglishSystem && (keyCode == KeyEvent.KEYCODE_BACK) && wv_feedback.canGoBack()) {
            wv_feedback.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @OnClick(R.id.layout_back)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                // The back area also steps back through web history before closing, and it does
                // not check isEnglishSystem.
                if (wv_feedback.canGoBack()) {
                    wv_feedback.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

}
