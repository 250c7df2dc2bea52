/*
 * Shows a troubleshooting help page in a WebView from the com.tencent.smtt SDK, with the intent's
 * TYPE extra choosing the page. initData stores that number in a static field and calls initView,
 * which sets up the title bar and web settings and then calls switchUrl. The title icon and back
 * key close the activity, and resume and pause report the page to MobclickAgent analytics.
 */
package com.zenribex.airdiskhdd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportActivity;

public class TroubleShootingActivity extends SupportActivity {

    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;

    @BindView(R.id.titlebar_title)
    TextView titlebar_title;

    @BindView(R.id.webView)
    WebView mWebView;

    //页面类型
    private static int troubleType;

    /**
     * switchUrl compares the TYPE number with each constant's ordinal, so reordering or inserting
     * constants changes which page a caller's number opens.
     */
    public enum TroubleType {
        Connect_Device_Fail_Help,
        Disk_Initialize_Fail_Help,
        Disk_RO_Help,
        No_Disk_Help,
        Disk_Repair_Fail_Help,
        Deivce_Offline_Help,
        Phone_Network_Error_Help,
        BC_Illeagal_Help,
        Device_Network_Error_Help,
        Remind_Operate_Upload_Or_Download_Failed;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trouble_shooting;
    }

    @Override
    public void initData(Bundle saveInstance) {
        // A missing extra gives 0, the ordinal of Connect_Device_Fail_Help.
        troubleType = getIntent().getIntExtra("TYPE", 0);
        initView();
    }


    @Override
    public Object newP() {
        return null;
    }

    private void initView() {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_MDNS_how_to_check_Troubleshooti);
        titlebar_left.setOnClickListener(v -> finish());

        //WebSetting
        WebSettings webSetting = mWebView.getSettings();

        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        // JavaScript is on, while file access, including from file URLs, is off; content-provider
        // access stays allowed.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowFileAccess(false);
        webSetting.setAllowContentAccess(true);
        webSetting.setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url){
                webview.loadUrl(url);
                return true;
            }
        });

        switchUrl(troubleType);
    }

    /**
     * Example: TYPE 2 equals Disk_RO_Help.ordinal(), so document 33 loads; Disk_Repair_Fail_Help
     * opens that same page, and Connect_Device_Fail_Help and Device_Network_Error_Help share
     * document 57. A number outside 0 to 9 matches no branch, and the initial value is loaded
     * unchanged.
     */
    private void switchUrl(int troubleType){
        String url = "";
        if (troubleType == TroubleType.Connect_Device_Fail_Help.ordinal()){
           url = "https://www.product-docs.example/document/57.html?contentOnly";
        }else if (troubleType == TroubleType.Disk_Initialize_Fail_Help.ordinal()){
            url =  "https://www.product-docs.example/document/18.html?contentOnly";
        }else if (troubleType == TroubleType.Disk_RO_Help.ordinal()){
            url = "https://www.product-docs.example/document/33.html?contentOnly";
        }else if (troubleType == TroubleType.No_Disk_Help.ordinal()){
            url = "https://www.product-docs.example/document/56.html?contentOnly";
        }else if (troubleType == TroubleType.Disk_Repair_Fail_Help.ordinal()){
            url = "https://www.product-docs.example/document/33.html?contentOnly";
        }else if (troubleType == TroubleType.Deivce_Offline_Help.ordinal()){
            url = "https://www.product-docs.example/document/54.html?contentOnly";
        }else if (troubleType == TroubleType.Phone_Network_Error_Help.ordinal()){
            url = "https://www.product-docs.example/document/53.html?contentOnly";
        }else if (troubleType == TroubleType.BC_Illeagal_Help.ordinal()){
            url = "https://www.product-docs.example/document/55.html?contentOnly";
        }else if (troubleType == TroubleType.Device_Network_Error_Help.ordinal()){
            url = "https://www.product-docs.example/document/57.html?contentOnly";
        }else if (troubleType == TroubleType.Remind_Operate_Upload_Or_Download_Failed.ordinal()){
            url = "https://www.product-docs.example/document/58.html?contentOnly";
        }
        System.out.println("loadurl:"+url);
        mWebView.loadUrl(url);
    }

    @OnClick({R.id.layout_back})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.layout_back:
                // pop() works on the Fragmentation back stack, while the title icon and the back
                // key finish the activity.
                pop();
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Replaces the fragment back-stack handling, so the back key closes the whole activity.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here must stay paired with onPageEnd in onPause, so the analytics page
        // duration is recorded.
        MobclickAgent.onPageStart("TroubleShootingScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TroubleShootingScreen");
    }
}
