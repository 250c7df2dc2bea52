/*
 * Shows the netdisk membership purchase page in a WebView, inside the title-bar layout it shares
 * with the login screen. initData sets up the title bar, where refresh reloads the page and back
 * closes the screen, applies the WebView settings and loads the page. BdWebViewClient keeps link
 * navigation inside the WebView, and onDestroy tears the WebView down.
 */
package com.zenribex.airdiskhdd.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenribex.airdiskhdd.R;

import me.yokeyword.fragmentation.SupportActivity;

public class OpenBaiduVipActivity extends SupportActivity {

    private Context context;
    private WebView webView;
    /**
     * Start page, loaded once at the end of initData; the refresh button reloads whatever page is
     * current.
     */
    String oauthUrl= "https://pan.baidu.com/wap/buy/center#/home";
    private ViewGroup mLoadingView;

    @SuppressLint("NewApi")
    @Override
    public void initData(Bundle savedInstanceState) {
        TextView titleTv = (TextView) findViewById(R.id.titlebar_title);
        titleTv.setText("开通百度超级会员");
        FrameLayout back = (FrameLayout) findViewById(R.id.layout_back);
        ImageView backImg = (ImageView) findViewById(R.id.titlebar_left);
        backImg.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        RelativeLayout normalLayout = (RelativeLayout) findViewById(R.id.layout_normal);
        normalLayout.setVisibility(View.VISIBLE);
        RelativeLayout titleMoreLayout = (RelativeLayout) findViewById(R.id.layout_title_more);

        RelativeLayout serviceLayout = (RelativeLayout) findViewById(R.id.layout_search);
        serviceLayout.setVisibility(View.GONE);
        ImageView moreImage = (ImageView) findViewById(R.id.img_more);
        mLoadingView = (ViewGroup) findViewById(R.id.loading);
        moreImage.setBackground(ContextCompat.getDrawable(this, R.drawable.backing_anim));

        titleMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
            }
        });

        context = this;
        webView = (WebView) findViewById(R.id.webView);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebSettings webSetting = webView.getSettings();
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowFileAccess(false);
        webSetting.setAllowContentAccess(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setWebViewClient(new BdWebViewClient());
        webView.loadUrl(oauthUrl);

    }



    /**
     * URLs containing login_success are left to the WebView's default loading. Every other URL is
     * loaded by hand and reported as handled, so navigation stays in this WebView instead of
     * opening another app.
     */
    private class BdWebViewClient extends WebViewClient {
        // 在加载页面的过程中，拦截某些连接进行特殊处理
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.contains("login_success")) {

                return false;
            } else {

                webView.loadUrl(url);
                return true;
            }
        }
    }


    @Override
    protected void onDestroy() {
        // The null check covers the activity being destroyed before initData assigned webView.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_oauth;
    }

    @Override
    public Object newP() {
        return null;
    }

}
