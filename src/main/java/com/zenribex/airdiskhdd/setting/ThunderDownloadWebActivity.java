/*
 * Hosts a WebView that shows one of three pages, chosen by the "TYPE" intent extra: a remote page
 * whose query is built from the shared BaseValue.thunderInfo, or one of two bundled HTML assets. A
 * WebViewClient checks every link the page follows. Payment and login deep links are handed to
 * other apps through intents, and all other links load in the same view. onNewIntent loads an
 * incoming http or https URI into the existing view, and onDestroy releases the view.
 */
package com.zenribex.airdiskhdd.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.dmsdk.model.DMThunderInfo;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import me.yokeyword.fragmentation.SupportActivity;

public class ThunderDownloadWebActivity extends SupportActivity {
    private static final String TAG = ThunderDownloadWebActivity.class.getName();

    /**
     * Filled by the generated ThunderDownloadWebActivity_ViewBinding before initData runs.
     * initData needs it to be set, because it configures and loads this view directly.
     */
    @BindView(R.id.thunder_webView)  WebView mWebView;
    private Handler myHandler;
    private Runnable runable;
    /**
     * Values of the "TYPE" extra read in initData. Any value other than 0 or 1 falls through to
     * the privacy page, so TAG_PRIVACY is only a convention.
     */
    public static int TAG_DOWNLOAD_WEB = 0;
    public static int TAG_AGREEMENT_WEB = 1;
    public static int TAG_PRIVACY = 2;


    @Override
    public void initData(Bundle savedInstanceState)
    {
        ((TextView)findViewById(R.id.titlebar_title)).setText(R.string.DM_Sidebar_Thunderdownload);
        // The back area in the title bar simply finishes this activity.
        FrameLayout button = (FrameLayout)findViewById(R.id.layout_back);
        ImageView ImageView = (ImageView) findViewById(R.id.titlebar_left);
        ImageView.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        button.setOnClickListener(new View.OnClickListener() {           //监听点击事件
            @Override
            public void onClick(View view) {
                finish(); //结束当前页面
            }
        });
        myHandler=new Handler();

       
        // Wide viewport plus overview mode makes pages fit the screen width. JavaScript and DOM
        // storage are on so the remote page can run its scripts. Pages loaded from file URLs may
        // not read other files or other origins, while general file and content access stays
        // enabled. MIXED_CONTENT_NEVER_ALLOW stops an https page from loading http resources.
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        //支持js
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "访问的url地址：" + url );
                // Any URL containing "platformapi/startApp" goes to startAlipayActivity. Above API
                // 23, a URL that merely contains both "platformapi" and "startApp" anywhere also
                // goes there, for example "...platformapi/x?act=startApp".
                if (url.contains("platformapi/startApp")) {
                    //url包含platformapi/startApp字段，说明需要拦截
                    Log.e(TAG, "访问的url地址：" + " step1");
                    startAlipayActivity(url);
                } else if (Build.VERSION.SDK_INT > 23 && url.contains("platformapi") && url.contains("startApp")) {
                    startAlipayActivity(url);
                } else if (url.startsWith("weixin://wap/pay?")){
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ThunderDownloadWebActivity.this, "微信支付失败", Toast.LENGTH_SHORT).show();
                    }
                } else if (url.startsWith("wtloginmqq://ptlogin/qlogin")) {
                    Log.e(TAG, "访问的url地址：" + " step2");
                    // Same hand-off for the login scheme, but a failure is only logged and the
                    // user sees nothing.
                    try {
                        Intent qqIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(qqIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Every other URL loads in this same view. Returning true marks each URL as
                    // handled, so nothing opens in an outside browser.
                    view.loadUrl(url);
                }
                //网页的url地址不需要拦截，那么就正常加载该网页即可
                return true;
            }
        });

        // A missing extra defaults to the download page. That page reads BaseValue.thunderInfo, so
        // the shared info must already hold the device's values, which ThunderSettingFragment
        // stores there after querying the device.
        int type = getIntent().getIntExtra("TYPE", TAG_DOWNLOAD_WEB);
        String url;
        if (type == TAG_DOWNLOAD_WEB)
        {
            DMThunderInfo info = BaseValue.thunderInfo;
            url = "https://act-vip-ssl.xunlei.com/remote_wap/?biz=" + info.getBiz()
                    + "&sn="
                    + info.getSn()
                    + "&ver="
                    + info.getVer()
                    + "&code="
                    + info.getCode();
        }else if (type == TAG_AGREEMENT_WEB){
            url = "file:///android_asset/agreement.html";
        } else {
            url = "file:///android_asset/privacy.html";
        }
        System.out.println("loadurl:" + url);
        mWebView.loadUrl(url);
    }


    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Intents without data, and any scheme other than http or https, are ignored. The current
        // page stays as it is.
        Uri data = intent.getData();
        String scheme = data != null ? data.getScheme() : null;
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            mWebView.loadUrl(data.toString());
        }
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_thunder_download_web;
    }

    @Override
    public Object newP()
    {
        return null;
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed after the superclass teardown. It is skipped when the binding
        // never set it.
        super.onDestroy();
        if (mWebView != null)
        {
            mWebView.destroy();
        }
    }

    /**
     * Parses the URL as an intent: URI. Adding the BROWSABLE category and clearing the component
     * means the system resolves the target only from the action and data, among activities that
     * accept browsable intents, and never opens a class named inside the URL. Parse or launch
     * failures are only printed.
     */
    private void startAlipayActivity(String url) {
        try {
            Intent intent = Intent.parseUri(url,
                    Intent.URI_INTENT_SCHEME);
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setComponent(null);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
