/*
 * Runs a WebView OAuth login for a netdisk account and then links that account to the connected
 * storage device. initData loads the authorize page, and BdWebViewClient catches the redirect that
 * carries the code. That redirect starts a chain of blocking calls on IO threads: getRefreshToken
 * exchanges the code for tokens, checkBaiduUser reads the account name, getNasAccessToken compares
 * it with the account behind the device's own token, and bindDevice registers and binds the device
 * before it saves the tokens and opens the netdisk browser. Each step reads what the step before
 * it set, through the activity fields and static fields on OkHttpUtils. Errors in this chain, and
 * a failed bind, call restartLogin, which wipes cookies and web storage and reloads the authorize
 * page.
 */
package com.zenribex.airdiskhdd.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.server.OkHttpUtils;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.airdiskhdd.view.OneButtonDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.ConnectMode;
import com.zenribex.dmsdk.model.DMSupportFunction;
import com.zenribex.dmsdk.model.WiredInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.SupportActivity;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OauthActivity2 extends SupportActivity {

    private Context context;
    private WebView webView;
    /**
     * Authorize URL with response_type=code, so the redirect to login_success carries a code query
     * parameter; restartLogin reloads this same URL.
     */
    String oauthUrl= "https://openapi.baidu.com/oauth/2.0/authorize?response_type=code&client_id=YOUR_CLIENT_ID" +
            "&redirect_uri=http://openapi.baidu.com/oauth/2.0/login_success&scope=basic,netdisk&display=mobile&state=state";
    /**
     * Tokens from the code exchange; refresh_token is copied to OkHttpUtils at once, while
     * access_token reaches OkHttpUtils only after a bind succeeds.
     */
    String refresh_token;
    String access_token;
    /**
     * Account name returned by checkBaiduUser, later compared with the name the device's own token
     * reports.
     */
    String baiduName;
    /**
     * Hidden by restartLogin when the flow starts over.
     */
    private ViewGroup mLoadingView;

    /**
     * Sets up the title bar, where the more button reloads the page and the back button hides the
     * keyboard and closes the screen. It then configures the WebView and clears cookies and web
     * storage before the first load, so the authorize page opens without a stored session.
     */
    @SuppressLint("NewApi")
    @Override
    public void initData(Bundle savedInstanceState) {
        TextView titleTv = (TextView) findViewById(R.id.titlebar_title);
        titleTv.setText(R.string.DM_Siderbar_Netdisk_Id_Login);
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

        // Must be set before cleanCache below, which reads context to create the
        // CookieSyncManager.
        context = this;
        webView = (WebView) findViewById(R.id.webView);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard the login form may have opened, before the activity
                // finishes.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null){
                    imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                }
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
        // The custom client is what detects the login_success redirect; without it the code would
        // never be read.
        webView.setWebViewClient(new OauthActivity2.BdWebViewClient());
        cleanCache();
        webView.loadUrl(oauthUrl);

    }

    /**
     * Exchanges the code stored in OkHttpUtils.code for tokens, using a blocking GET inside the
     * Observable. On success it stores both tokens and continues with checkBaiduUser; on error it
     * restarts the login.
     */
    private void getRefreshToken(){
        Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String jsonStr = OkHttpUtils.getSync("https://openapi.baidu.com/oauth/2.0/token?grant_type=authorization_code&code="
                        +OkHttpUtils.code +"&client_id="+ OkHttpUtils.client_id2+"&client_secret=YOUR_CLIENT_SECRET&redirect_uri=http://openapi.baidu.com/oauth/2.0/login_success");
                subscriber.onNext(jsonStr);
                subscriber.onCompleted();
            }
        });
        // subscribeOn puts the blocking request on the IO pool, and observeOn delivers onNext on
        // the main thread, whatever their order in the chain.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                restartLogin();
            }

            @Override
            public void onNext(String s) {
                // An exception thrown while parsing here is routed to onError by the RxJava
                // subscribe wrapper, which restarts the login.
                JSONObject jsonObject = JSON.parseObject(s);
                refresh_token = jsonObject.getString("refresh_token");
                OkHttpUtils.refresh_token =refresh_token;
                access_token = jsonObject.getString("access_token");
                checkBaiduUser();
            }
        });
    }

    /**
     * Returns the value of the first query parameter whose text contains name. It cuts the URL
     * after the first '?' and splits the rest on '&', and it returns an empty string when nothing
     * matches. Example: for login_success?code=abc&state=state and name code, the pieces are
     * code=abc and state=state, and the first gives abc. With no '?', indexOf returns -1 and the
     * whole URL is split.
     */
    private String getValueByName(String url, String name) {
        String result = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] copy = temp.split("&");
        for (String para : copy) {
            // Matching is a substring test on the whole key=value text, and the loop stops at the
            // first hit.
            if (para.contains(name)) {
                result = para.replace(name + "=", "");
                break;
            }
        }
        return result;
    }

    /**
     * Reads key=value pairs from the part after '#' into a map. Pairs without exactly one '=' are
     * skipped, and a null URL gives an empty map. Example: a#x=1&y&z=2=3 gives {x=1}, because y
     * splits into one piece and z=2=3 into three.
     */
    public static Map<String, String> decodeUrl(String url) {
        Map<String, String> ret = new HashMap<String, String>();
        if (url != null) {
            String[] param1 = url.split("#");

            String[] pairs = param1[1].split("&");

            int len = pairs.length;
            for (int i = 0; i < len; i++) {
                String[] keyAndValue = pairs[i].split("=");
                if (keyAndValue == null || keyAndValue.length != 2)
                    continue;
                String key = keyAndValue[0];
                String value = keyAndValue[1];
                ret.put(key, value);
            }
        }
        return ret;
    }

    /**
     * Routes navigation: the login_success redirect captures the code and starts the token chain,
     * and any other URL is loaded into this same WebView.
     */
    private class BdWebViewClient extends WebViewClient {
        // 在加载页面的过程中，拦截某些连接进行特殊处理
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // 判断URL若包含此字符串，则认为是授权成功后带有code的回调
            if (url.contains("login_success")) {
                // Stored statically because getRefreshToken reads the code from OkHttpUtils, not
                // from this URL.
                OkHttpUtils.code = getValueByName(url, "code");
                getRefreshToken();
                // Returning false lets the WebView load the redirect page itself while the token
                // exchange runs in the background.
                return false;
            } else {
                // 否则为普通网页链接,不必处理,加载该网页即可
                webView.loadUrl(url);
                // True marks the URL as handled, since loadUrl above has already started it.
                return true;
            }
        }
    }

    /**
     * Back first steps through the WebView history and closes the activity only when there is
     * nothing left to go back to.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView releases its resources before the activity goes away.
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
    /**
     * Runs three blocking steps in order on an IO thread. It first hands the tokens and the
     * current OkHttpUtils.device_id to the device SDK. It then registers the device with the
     * netdisk service, using OkHttpUtils.device_type and mac, to get a new device id. Finally it
     * binds that id to the access token. The SDK therefore receives the device id held before this
     * run's register step.
     */
    private void bindDevice(){
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return DMSdk.getInstance().setBaiduNetDiskAccessTokenAndDeviceIdAndRefreshToken(access_token,
                        OkHttpUtils.device_id, OkHttpUtils.refresh_token);
            }
        })
                .map(new Func1<Integer, String>() {
                         @Override
                         public String call(Integer integer) {
                             String jsonStr =
                                     OkHttpUtils.getSync(OkHttpUtils.url+ "/rest/2.0/xpan/device?method=register&clienttype=111&channel=airdisk&device_type=" +
                                             OkHttpUtils.device_type+"&device_addr="+  OkHttpUtils.mac);
                             JSONObject jsonObject = JSON.parseObject(jsonStr);
                             String device_id  = jsonObject.getString("device_id");
                             // Stored in OkHttpUtils so the bind step below and later requests use
                             // the new id; unlike getMacAddrAndBindDevice, this path does not save
                             // it to SPUtils.
                             OkHttpUtils.device_id = device_id;
                             return device_id;
                         }
                     }
                ).map(new Func1<String, String>() {
            @Override
            public String call(String ret) {
                String jsonStr =
                        OkHttpUtils.getSync(OkHttpUtils.url+ "/rest/2.0/xpan/device?method=bind&clienttype=111&channel=airdisk&access_token=" +
                                access_token+"&device_id="+  OkHttpUtils.device_id);
                return jsonStr;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        restartLogin();
                    }

                    @Override
                    public void onNext(String s) {
                        // Any errno other than 0 counts as failure. fastjson's getIntValue gives 0
                        // when errno is absent, so a reply without that key passes.
                        if (JSON.parseObject(s).getIntValue("errno") != 0) {
                            restartLogin();
                            return;
                        }
                        // Name and tokens are saved and published in OkHttpUtils only after a
                        // successful bind, so a failed attempt leaves the values saved earlier
                        // untouched.
                        SPUtils.put(BrothersApplication.getInstance(), "baidu_name", baiduName);
                        OkHttpUtils.baidu_name = baiduName;
                        SPUtils.put(BrothersApplication.getInstance(), "refresh_token", refresh_token);
                        SPUtils.put(BrothersApplication.getInstance(), "access_token", access_token);
                        OkHttpUtils.access_token = access_token;
                        Intent intent;
                        // The device's support list decides which of the two netdisk browser
                        // screens opens.
                        if (DMSupportFunction.isSupportBaiduNetDisk2(BaseValue.supportFucntionList2)) {
                            intent = new Intent(OauthActivity2.this, BaiduNetdiskActivity2.class);
                        } else {
                            intent = new Intent(OauthActivity2.this, BaiduNetdiskActivity.class);
                        }
                        context.startActivity(intent);
                        // Finishing removes the login screen, so back from the netdisk screen does
                        // not return here.
                        finish();
                    }
                });
    }
    /**
     * Fetches account info for the new access_token, together with the device id and client id, on
     * an IO thread. It keeps the returned baidu_name and then moves on to getNasAccessToken.
     */
    private void checkBaiduUser(){
        Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String jsonStr = OkHttpUtils.getSync(OkHttpUtils.url+ "/rest/2.0/xpan/nas?method=uinfo&clienttype=111&channel=airdisk&access_token=" +
                        access_token +"&device_id="+  OkHttpUtils.device_id  +"&client_id="+OkHttpUtils.client_id2);
                subscriber.onNext(jsonStr);
                subscriber.onCompleted();
            }
        });
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                restartLogin();
            }

            @Override
            public void onNext(String s) {
                baiduName = JSON.parseObject(s).getString("baidu_name");
                System.out.println("baiduName== "+baiduName);
                getNasAccessToken();
            }
        });
    }
    /**
     * Asks the device SDK for the access token it already holds and fetches that token's account
     * info, so the device's account can be compared with the one just logged in. Cases on the main
     * thread: a reply of "0" or an errno of -6 goes straight to bindDevice. A matching baidu_name
     * also binds. Any other name shows a dialog whose button restarts the login.
     */
    private void getNasAccessToken(){
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return DMSdk.getInstance().getBaiduNetDiskAccessToken();
            }
        })

                .map(new Func1<String, String>() {
                         @Override
                         public String call(String ret) {
                             // When the SDK returns "0" no request is made, and "0" itself reaches
                             // onNext.
                             if (!"0".equals(ret)) {
                                 String jsonStr =
                                         OkHttpUtils.getSync(OkHttpUtils.url + "/rest/2.0/xpan/nas?method=uinfo&clienttype=111&channel=airdisk&access_token=" +
                                                 ret + "&device_id=" + OkHttpUtils.device_id + "&client_id=" + OkHttpUtils.client_id2);
                                 return jsonStr;
                             }
                             return ret;
                         }
                     }
                ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        restartLogin();
                    }

                    @Override
                    public void onNext(String s) {
                        // Testing "0" first means the short-circuit keeps it from being parsed as
                        // JSON.
                        if ("0".equals(s) || "-6".equals(JSON.parseObject(s).getString("errno"))){
                            bindDevice();
                            Log.i("aaaa", "bindDevice");
                            return;
                        }
                        String baidu_name  = JSON.parseObject(s).getString("baidu_name");
                        // A null name never matches, so a reply without baidu_name also ends in
                        // the dialog.
                        if (baidu_name != null && baidu_name.equals(baiduName)){
                            bindDevice();
                        }else {
                            OneButtonDialog builder= new OneButtonDialog(OauthActivity2.this);
                            builder.setTitleContent(getString(R.string.DM_setting_upgrade_warn));
                            String strError = getResources().getString(R.string.DM_Siderbar_Netdisk_Id_Login_Error);
                        // The device account's name is formatted into the error message, so the
                        // user sees which account the device already uses.
                        strError = String.format(strError, baidu_name);
                            builder.setMessage(strError);
                            String update = getString(R.string.DM_Update_Sure);
                            builder.setLeftBtn(update, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    restartLogin();
                                }
                            });
                            builder.show();
                        }
                    }
                });


    }

    /**
     * Clears cookies and web storage before reloading the authorize page, so the page opens
     * without the previous session, then hides the loading view.
     */
    private void restartLogin() {
        cleanCache();
        webView.loadUrl(oauthUrl);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Both branches remove all cookies and make the removal persist, with flush on Lollipop and
     * later and CookieSyncManager.sync before that. Deleting WebStorage data also clears DOM
     * storage for every origin.
     */
    private void cleanCache(){
        CookieManager cookieManager;
        // Created first because CookieSyncManager.getInstance in the older branch requires an
        // existing instance.
        CookieSyncManager.createInstance(context.getApplicationContext());

        cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        WebStorage.getInstance().deleteAllData();
    }

    /**
     * Registers the device by its wired MAC, then binds it. The chain throws a RuntimeException
     * unless the support list reports wired support, and it reads the MAC only when the SDK
     * reports connect mode 0 with error code 0. After registering, it saves the new device id to
     * SPUtils and binds. On success it saves the tokens and opens the netdisk screen the same way
     * bindDevice does.
     */
    private void getMacAddrAndBindDevice(){
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DMSupportFunction.isSupportWired(BaseValue.supportFucntion);
            }
        }).map(new Func1<Boolean, ConnectMode>() {
            @Override
            public ConnectMode call(Boolean aBoolean) {
                if (!aBoolean){
                    throw new RuntimeException("unsupport this funtion!");
                }
                return DMSdk.getInstance().getConnectMode();
            }
        })
                .map(new Func1<ConnectMode, String>() {
                    @Override
                    public String call(ConnectMode connectMode) {
                        String ret = null;
                        // An SDK error, any other mode or missing wired info leaves ret null, and
                        // that value still goes on to the register request.
                        if (connectMode != null && connectMode.errorCode == 0) {
                            int mode = connectMode.mode;
                            // 仅在有线模式下读取 MAC 地址
                            if (mode == 0) {
                                WiredInfo mWiredInfo = DMSdk.getInstance().getWiredInfo();
                                if (mWiredInfo != null) {
                                    ret = mWiredInfo.mac.toUpperCase();
                                }
                            }
                        }
                        return ret;
                    }
                }).map(new Func1<String, String>() {
            @Override
            public String call(String mac) {
                String jsonStr =
                        OkHttpUtils.getSync(OkHttpUtils.url+ "/rest/2.0/xpan/device?method=register&clienttype=111&channel=airdisk&device_type=" +
                                OkHttpUtils.device_type+"&device_addr="+mac);
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                String device_id  = jsonObject.getString("device_id");
                // Saved to preferences as well as OkHttpUtils, so the id is kept after the app
                // restarts.
                SPUtils.put(getApplicationContext(), "device_id", device_id);
                OkHttpUtils.device_id = device_id;
                return device_id;
            }
        }).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                String jsonStr =
                        OkHttpUtils.getSync(OkHttpUtils.url+ "/rest/2.0/xpan/device?method=bind&clienttype=111&channel=airdisk&access_token=" +
                                access_token+"&device_id="+  OkHttpUtils.device_id);
                return jsonStr;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        SPUtils.put(BrothersApplication.getInstance(), "baidu_name", baiduName);
                        OkHttpUtils.baidu_name = baiduName;
                        SPUtils.put(BrothersApplication.getInstance(), "refresh_token", refresh_token);
                        SPUtils.put(BrothersApplication.getInstance(), "access_token", access_token);
                        OkHttpUtils.access_token = access_token;
                        Intent intent;
                        if (DMSupportFunction.isSupportBaiduNetDisk2(BaseValue.supportFucntionList2)) {
                            intent = new Intent(OauthActivity2.this, BaiduNetdiskActivity2.class);
                        } else {
                            intent = new Intent(OauthActivity2.this, BaiduNetdiskActivity.class);
                        }
                        context.startActivity(intent);
                        finish();
                    }
                });
    }
}
