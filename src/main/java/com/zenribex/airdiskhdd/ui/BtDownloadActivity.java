/*
 * Hosts an embedded web page for BT downloads on the connected device and relays the page's
 * file-upload requests to the system file picker. initData sets up the title bar and WebView, then
 * loads the page with the device host and port as query parameters. When the page asks for files,
 * WebChromeClientImpl stores the page's callback in one of two fields and starts a picker with a
 * matching request code. onActivityResult uses that code to find the stored callback, delivers the
 * chosen URIs, and clears the field so each callback fires once.
 */
package com.zenribex.airdiskhdd.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tutk.IOTC.P2PInitTask;

import java.io.File;

import me.yokeyword.fragmentation.SupportActivity;

import rx.functions.Action1;

/**
 * Holds one pending upload callback per chooser style: a single-URI one from openFileChooser and a
 * URI-array one from onShowFileChooser.
 */
public class BtDownloadActivity extends SupportActivity {

    private WebView webView;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * The two request codes let onActivityResult tell which stored callback a picker result
     * belongs to.
     */
    public final static int FILECHOOSER_RESULTCODE = 5173;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;
    private ValueCallback<Uri[]> mUploadMessage5;

    @Override
    public int getLayoutId() {
        return R.layout.activity_btdownload;
    }

    @SuppressLint("NewApi")
    public void initData(Bundle savedInstanceState) {

        ((TextView)findViewById(R.id.titlebar_title)).setText(R.string.DM_Settins_Ancillary_Functions_Bt);

        // The back frame closes the activity, and the "more" area in the title bar reloads the
        // page; search is hidden.
        FrameLayout back = (FrameLayout)findViewById(R.id.layout_back);


        ImageView moreImage = (ImageView)findViewById(R.id.titlebar_left);
        moreImage.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);

        RelativeLayout normalLayout = (RelativeLayout) findViewById(R.id.layout_normal);
        normalLayout.setVisibility(View.VISIBLE);

        RelativeLayout titleMoreLayout = (RelativeLayout)findViewById(R.id.layout_title_more);

        RelativeLayout search = (RelativeLayout)findViewById(R.id.layout_search);
        search.setVisibility(View.GONE);


        // moreImage is reused here for the refresh icon, which gets an animated drawable as its
        // background.
        moreImage = (ImageView)findViewById(R.id.img_more);
        moreImage.setBackground(ContextCompat.getDrawable(this,R.drawable.backing_anim));
        titleMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSetting = webView.getSettings();
        // JavaScript and file/content access are on, but file URLs may not reach other origins.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setMixedContentMode(0);
        webView.setWebChromeClient(new WebChromeClientImpl());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            //证书错误时取消加载
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }
        });
        String url = "https://files.vendor.example/aria2/index.html";

        // A loopback host gets the fixed port 16800; any other host gets the P2P listen port. The
        // t timestamp makes each load's URL distinct.
        if(BaseValue.Host.startsWith("127.0.0.1")){
            url = url +   "?ip="+BaseValue.Host + "&port=16800" + "&t="+System.currentTimeMillis();
        }else{
            url = url +   "?ip="+BaseValue.Host + "&port="+ P2PInitTask.TUTK_LISTEN_BT_PORT + "&t="+System.currentTimeMillis();
        }

        System.out.println("loadurl:"+url);
        webView.loadUrl(url);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Single-URI path: yields null when the picker was cancelled or returned no intent, then
        // clears the callback so a later result cannot reuse it.
        if(requestCode==FILECHOOSER_RESULTCODE)
        {
            if (null == mUploadMessage)
            {
                return;
            }
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();

            System.out.println("load uri:"+result);

            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
        else if(requestCode==FILECHOOSER_RESULTCODE_FOR_ANDROID_5)
        {
            if (null == mUploadMessage5)
            {
                return;
            }
            System.out.println("load uri 11");

            Uri[] result = null;
            String dataString = null;

            if (resultCode == Activity.RESULT_OK){
                System.out.println("load uri 22");
                if (intent != null){
                    System.out.println("load uri 33");
                    dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();

                    if (clipData != null)
                    {
                        System.out.println("load uri 44");

                        result = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++){
                            ClipData.Item item = clipData.getItemAt(i);
                            result[i] = item.getUri();
                            System.out.println("load uri:"+item.getUri().toString());
                        }
                    }

                    System.out.println("load uri dataString:"+dataString);

                    // A file-scheme URI is first passed through the media scanner, after storage
                    // permission is granted, so the page receives the scanned URI.
                    if (dataString != null){
                        Uri uri = Uri.parse(dataString);
                        if(uri.getScheme().equals("file")){
                            System.out.println("load uri filepath:"+uri.getPath());
                            File file = new File(uri.getPath());
                            // Delivery then happens later in onScanCompleted, and the return below
                            // skips the synchronous delivery at the end so the callback is not
                            // called twice. A denied permission shows a toast instead.
                            getRxPermissions().request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if(aBoolean){
                                        MediaScannerConnection.scanFile(BtDownloadActivity.this,
                                                new String[]{file.getAbsolutePath()},
                                                null,
                                                new MediaScannerConnection.OnScanCompletedListener() {
                                                    public void onScanCompleted(String path, Uri uri) {
                                                        System.out.println("oad endl ");
                                                        Uri[] result = new Uri[]{uri};
                                                        mUploadMessage5.onReceiveValue(result);
                                                        mUploadMessage5 = null;
                                                    }
                                                });
                                    }else{
                                        Toast.makeText(BtDownloadActivity.this, R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            return;
                        }else{
                            result = new Uri[]{uri};
                        }
                    }
                }
            }
            // Reached on cancel, on no intent, or for non-file URIs; null tells the page that
            // nothing was chosen.
            mUploadMessage5.onReceiveValue(result);
            mUploadMessage5 = null;
        }
        return;
    }

    public class WebChromeClientImpl extends WebChromeClient {

        @Override
        public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String acceptType,
                                    String capture) {

            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            System.out.println("load acceptType:"+acceptType);
            i.setType("*/*");
            BtDownloadActivity.this.startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);

        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
            if (mUploadMessage5 != null) {//担心新来的回调和前面的还没结束,所以取消它,一直取消到为null
                mUploadMessage5.onReceiveValue(null);
                mUploadMessage5 = null;
            }
            System.out.println("load onShowFileChooser");
            mUploadMessage5 = uploadMsg;//获取新的回调方法
            Intent intent = fileChooserParams.createIntent();//这个Intent就是选择文件的Intent
            intent.setType("*/*");//设置类型,我这里是任意类型,任意后缀的可以这样写。
            BtDownloadActivity.this.startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);//跳转到系统的文件选择页面
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first and only leaves the activity when there is no
        // earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView releases its resources along with the activity.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
