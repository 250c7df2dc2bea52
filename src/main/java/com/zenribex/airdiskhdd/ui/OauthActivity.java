/*
 * Runs an in-app OAuth implicit-grant login in a WebView, then checks the newly signed-in account
 * against the one the connected disk device already holds and binds the device to the new token.
 * initData sets up the WebView and loads the authorize URL. The custom client catches the redirect
 * containing login_success, parses its fragment with decodeUrl and starts checkBaiduUser.
 * checkBaiduUser, getNasAccessToken and bindDevice then run one after another, each on an IO
 * thread with its result delivered on the main thread, and they share access_token and baiduName
 * through fields. Failures, a rejected bind and a confirmed account-mismatch dialog all go through
 * restartLogin, which wipes the web session and shows the authorize page again.
 */
package com.zenribex.airdiskhdd.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

public class OauthActivity extends SupportActivity {
    /**
     * Token taken from the redirect fragment; it stays null until a login_success URL arrives, and
     * the later network steps read it only after that.
     */
    String access_token;
    /**
     * response_type=token asks for the OAuth implicit grant, so the token comes back in the URL
     * fragment after '#'; that is why decodeUrl splits on '#' rather than '?'. The requested scope
     * is the literal basic+netdisk that the client later compares against.
     */
    String oauthUrl = "https://openapi.baidu.com/oauth/2.0/authorize?" +
            "client_id=YOUR_CLIENT_ID&scope=basic+netdisk&redirect_uri=oob&display=mobile&response_type=token";

    /**
     * Account name returned by the uinfo call for the new token; it is compared with the account
     * the device already holds and saved on success.
     */
    String baiduName;
    private ViewGroup mLoadingView;
    private Context context;
    private WebView webView;

    /**
     * Suppresses the lint check for calls such as setMixedContentMode, which exists only from API
     * 21.
     */
    @SuppressLint("NewApi")
    @Override
    public void initData(Bundle savedInstanceState) {

        TextView titleTextView = (TextView) findViewById(R.id.titlebar_title);
        titleTextView.setText(R.string.DM_Siderbar_Netdisk_Id_Login);
        FrameLayout back = (FrameLayout) findViewById(R.id.layout_back);
        ImageView imageView = (ImageView) findViewById(R.id.titlebar_left);
        imageView.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        RelativeLayout titleNormalLayout = (RelativeLayout) findViewById(R.id.layout_normal);
        titleNormalLayout.setVisibility(View.VISIBLE);
        RelativeLayout titleMoreLayout = (RelativeLayout) findViewById(R.id.layout_title_more);
        RelativeLayout searchTitleLayout = (RelativeLayout) findViewById(R.id.layout_search);
        searchTitleLayout.setVisibility(View.GONE);
        ImageView moreImageview = (ImageView) findViewById(R.id.img_more);
        mLoadingView = (ViewGroup) findViewById(R.id.loading);
        Drawable backing = ContextCompat.getDrawable(this, R.drawable.backing_anim);

        moreImageview.setBackground(backing);
        // Tapping the title's more area reloads whatever page the WebView shows, without clearing
        // cookies as restartLogin does.
        titleMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        // Must be set before cleanCache runs below, because cleanCache reads its application
        // context.
        context = OauthActivity.this;
        webView = (WebView) findViewById(R.id.webView);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the soft keyboard the login form may have opened, using the WebView's
                // window token, before the activity closes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(webView.getWindowToken(), 0); //强制隐藏键盘
                }
                finish();
            }
        });

        WebSettings webSetting = webView.getSettings();
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptEnabled(true);
        //设置不可以从文件访问
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        //设置不支持文件File协议
        webSetting.setAllowFileAccess(false);
        webSetting.setAllowContentAccess(true);
        webSetting.setLoadWithOverviewMode(true);
        // Compatibility mode lets a secure page load some insecure subresources; this call needs
        // API 21.
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setWebViewClient(new BdWebViewClient());

        // Cookies and storage are wiped before the first load so the page asks for a fresh sign-in
        // instead of reusing a stored session.
        cleanCache();
        webView.loadUrl(oauthUrl);
    }

    /**
     * Parses the key=value pairs found in the fragment part of the given URL.
     */
    public static Map<String, String> decodeUrl(String query) {
        // Only the text between the first and second '#' is parsed; pairs are split on '&' and
        // then on '='. Example: "oob#access_token=abc&scope=basic+netdisk" gives
        // {access_token=abc, scope=basic+netdisk}. Values are not URL-decoded, so '+' stays
        // literal. Null input or a URL without '#' yields an empty map.
        Map<String, String> ret = new HashMap<>();
        if (query != null) {
            String[] parts = query.split("#");
            String[] pairs = parts.length > 1 ? parts[1].split("&") : new String[0];
            int len = pairs.length;
            for (int i = 0; i < len; ++i) {
                String[] keyAndValues = pairs[i].split("=");
                // A pair is kept only if it splits into exactly two pieces: "a=" gives one piece
                // and "a=b=c" gives three, so both are dropped. A repeated key keeps its last
                // value.
                if (keyAndValues != null && keyAndValues.length == 2) {
                    String key = keyAndValues[0];
                    String value = keyAndValues[1];
                    ret.put(key, value);
                }
            }
        }
        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's history first and closes the activity only once there
        // is nothing left to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {   //表示按返回键 时的操作
            webView.goBack();   //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // webView is assigned only in initData, so it can still be null here.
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

    private class BdWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean flag;
            // Any URL containing login_success is treated as the redirect that carries the token;
            // decodeUrl reads the values from its fragment.
            if (url.contains("login_success")) {
                Map<String, String> values = decodeUrl(url);

                access_token = values.get("access_token");

                String scope = values.get("scope");
                // Only the full scope continues to the account check; the loading view then stays
                // up until restartLogin hides it or the activity finishes.
                if ("basic+netdisk".equals(scope)) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    checkBaiduUser();
                } else if ("basic".equals(scope)) {
                    // Netdisk scope was not granted: restart the authorization
                    view.setWebViewClient(new BdWebViewClient());
                    // A fresh client and cleared cookies make the user sign in and grant access
                    // again; returning true keeps the WebView from loading the success URL itself.
                    cleanCache();
                    view.loadUrl(oauthUrl);
                    return true;
                }
                // Returning false lets the WebView load the success page itself. This also happens
                // when scope is missing or has another value, in which case nothing else is done.
                flag = false;
            } else {
                // Every other URL is loaded into this same view and reported as handled, so
                // navigation stays inside the WebView.
                view.loadUrl(url);
                flag = true;
            }
            return flag;
        }
    }

    private void checkBaiduUser() {
        // Queries user info for the new token on an IO thread and hands the JSON to onNext on the
        // main thread; subscribeOn applies to the source even though it comes after observeOn.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String responseStr = OkHttpUtils.getSync(OkHttpUtils.url + "/rest/2.0/xpan/nas?method=uinfo&clienttype=111&channel=airdisk&access_token=" +
                        access_token + "&device_id=" + OkHttpUtils.device_id + "&client_id=" + OkHttpUtils.client_id);
                subscriber.onNext(responseStr);
                subscriber.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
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
                        JSONObject jsonObject = JSON.parseObject(s);
                        // Stores the account name for the later comparison and continues with
                        // getNasAccessToken. The name is null if the response has no baidu_name.
                        baiduName = jsonObject.getString("baidu_name");
                        getNasAccessToken();
                    }
                });
    }

    private void getNasAccessToken() {
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Token the device currently holds; the string "0" is passed on unchanged and
                // skips the lookup below.
                return DMSdk.getInstance().getBaiduNetDiskAccessToken();
            }
        }).map(new Func1<String, String>() {
            @Override
            public String call(String token) {
                // For any other token, the account behind it is looked up, so onNext receives
                // either "0" or a uinfo JSON response.
                if (!"0".equals(token)) {
                    String responseStr = OkHttpUtils.getSync(OkHttpUtils.url + "/rest/2.0/xpan/nas?method=uinfo&clienttype=111&channel=airdisk&access_token=" +
                            token + "&device_id=" + OkHttpUtils.device_id + "&client_id=" + OkHttpUtils.client_id);

                    return responseStr;
                }
                return token;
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
                        // Binding proceeds when the device holds "0" or the lookup returns errno
                        // -6. The literal "0" is tested first so it is never parsed as JSON.
                        if ("0".equals(s) || "-6".equals(JSON.parseObject(s).getString("errno"))) {
                            bindDevice();
                            Log.i("aaaa", "bindDevice");
                        } else {
                            String previousBaiduName = JSON.parseObject(s).getString("baidu_name");
                            // Otherwise the device's current account must match the newly
                            // signed-in one. A mismatch shows a dialog naming the previous
                            // account, and confirming it restarts the login.
                            if (previousBaiduName != null && previousBaiduName.equals(baiduName)) {
                                bindDevice();
                            } else {
                                OneButtonDialog builder = new OneButtonDialog(OauthActivity.this);
                                builder.setTitleContent(getString(R.string.DM_setting_upgrade_warn));
                                String str = getResources().getString(R.string.DM_Siderbar_Netdisk_Id_Login_Error);
                                String loginError = String.format(str,previousBaiduName);
                                builder.setMessage(loginError);
                                builder.setLeftBtn(getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        restartLogin();
                                    }
                                });
                                builder.show();
                            }
                        }
                    }
                });
    }

    private void bindDevice() {
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Writes the new token and the stored device id to the device. The returned code
                // is not checked, and the bind request runs next either way.
                return DMSdk.getInstance().setBaiduNetDiskAccessTokenAndDeviceId(access_token, OkHttpUtils.device_id);
            }

        }).map(new Func1<Integer, String>() {
            @Override
            public String call(Integer ret) {
                String responseStr = OkHttpUtils.getSync(OkHttpUtils.url + "/rest/2.0/xpan/device?method=bind&clienttype=111&channel=airdisk&access_token=" +
                        access_token + "&device_id=" + OkHttpUtils.device_id);
                return responseStr;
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
                        // A nonzero errno restarts the login; only errno 0 goes on to save the
                        // session.
                        if (JSON.parseObject(s).getIntValue("errno") != 0) {
                            restartLogin();
                            return;
                        }
                        // Name and token go both to preferences and to OkHttpUtils' static fields
                        // so later requests use them.
                        SPUtils.put(OauthActivity.this, "baidu_name", baiduName);
                        OkHttpUtils.baidu_name = baiduName;
                        SPUtils.put(OauthActivity.this, "access_token", access_token);
                        OkHttpUtils.access_token = access_token;
                        Intent intent;
                        // Chooses between the two netdisk activities using isSupportBaiduNetDisk2
                        // on BaseValue.supportFucntionList2, then finishes so Back does not return
                        // to the login page.
                        if (DMSupportFunction.isSupportBaiduNetDisk2(BaseValue.supportFucntionList2)) {
                            intent = new Intent(OauthActivity.this, BaiduNetdiskActivity2.class);
                        } else {
                            intent = new Intent(OauthActivity.this, BaiduNetdiskActivity.class);
                        }
                        context.startActivity(intent);
                        finish();
                    }
                });
    }

    private void cleanCache() {
        // createInstance must run before CookieSyncManager.getInstance is used on older releases;
        // from API 21, flush persists the removal instead of sync.
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }

        // Also clears the local and session storage the login page could use to keep its session.
        WebStorage.getInstance().deleteAllData();
    }

    private void restartLogin() {
        // Shared recovery path: it wipes the session, reloads the authorize page and hides the
        // loading view, so the user starts over from sign-in.
        cleanCache();
        webView.loadUrl(oauthUrl);
        mLoadingView.setVisibility(View.GONE);
    }

    private void getMacAddrAndBindDevice() {
        // Registers the device by its wired MAC and then binds it to access_token, each step on an
        // IO thread. If wired support is absent, the RuntimeException ends the chain in onError,
        // which does nothing.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DMSupportFunction.isSupportWired(BaseValue.supportFucntion);
            }
        }).map(new Func1<Boolean, ConnectMode>() {
            @Override
            public ConnectMode call(Boolean aBoolean) {
                if (aBoolean) {
                    return DMSdk.getInstance().getConnectMode();
                }
                throw new RuntimeException("unsupport this funtion!");
            }
        }).map(new Func1<ConnectMode, String>() {
            @Override
            public String call(ConnectMode connectMode) {
                String mac = null;
                if (connectMode != null) {
                    // A MAC is read only when the connect-mode query returned errorCode 0 and mode
                    // 0; otherwise mac stays null and is concatenated into the register URL as is.
                    if (connectMode.errorCode == 0 && connectMode.mode == 0) {
                        WiredInfo mWiredInfo = DMSdk.getInstance().getWiredInfo();
                        if (mWiredInfo != null) {
                            mac = mWiredInfo.mac.toUpperCase();
                        }
                    }
                }
                return mac;
            }
        }).map(new Func1<String, String>() {
            @Override
            public String call(String mac) {

                String responseStr = OkHttpUtils.getSync(OkHttpUtils.url +
                        "/rest/2.0/xpan/device?method=register&clienttype=111&channel=airdisk&device_type=" +
                        OkHttpUtils.device_type + "&device_addr=" + mac);

                JSONObject jsonObject = JSON.parseObject(responseStr);
                String deviceId = jsonObject.getString("device_id");

                // The registered device_id replaces both the saved and the static copy, so the
                // bind step below reads it back from OkHttpUtils.device_id.
                SPUtils.put(getApplicationContext(), "device_id", deviceId);
                OkHttpUtils.device_id = deviceId;

                return deviceId;
            }
        }).map(new Func1<String, String>() {
            @Override
            public String call(String deviceId) {
                String responseStr = OkHttpUtils.getSync(OkHttpUtils.url + "/rest/2.0/xpan/device?method=bind&clienttype=111&channel=airdisk" +
                        "&access_token=" + access_token + "&device_id=" + OkHttpUtils.device_id);

                return responseStr;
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
                        // The response content is not examined here: the session is saved and the
                        // netdisk activity opened whenever a response arrives.
                        SPUtils.put(OauthActivity.this, "baidu_name", baiduName);
                        OkHttpUtils.baidu_name = baiduName;
                        SPUtils.put(getApplicationContext(), "access_token", access_token);
                        OkHttpUtils.access_token = access_token;
                        Intent intent;
                        if (DMSupportFunction.isSupportBaiduNetDisk2(BaseValue.supportFucntionList2)) {
                            intent = new Intent(OauthActivity.this, BaiduNetdiskActivity2.class);
                        } else {
                            intent = new Intent(OauthActivity.this, BaiduNetdiskActivity.class);
                        }
                        context.startActivity(intent);
                        finish();
                    }
                });
    }
}
