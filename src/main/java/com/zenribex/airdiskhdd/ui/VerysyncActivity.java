/*
 * Shows a device's web page inside an embedded web view and handles HTTP login for it. initData
 * sets up the title bar, then configures the web view and its client, then loads an address built
 * from BaseValue.Host. When the page asks for HTTP auth, the client tries credentials in a fixed
 * order: first those the web view holds for the host and realm, then a pair saved in preferences.
 * If neither gives a username and password, it opens a login dialog through showLoginDialog. The
 * dialog's confirm callback can save the pair for later requests, and its cancel callback erases
 * it.
 */
package com.zenribex.airdiskhdd.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.airdiskhdd.view.VerysyncPasswordInputDialog;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import me.yokeyword.fragmentation.SupportActivity;

public class VerysyncActivity extends SupportActivity {

    /**
     * Assigned in initData. It is used by the refresh button, the back key and the auth callback,
     * and released in onDestroy.
     */
    private WebView webView;
    /**
     * Holds at most one dialog at a time, because showLoginDialog dismisses any dialog still
     * showing before it builds a new one.
     */
    private VerysyncPasswordInputDialog loginDialog;
    private boolean isRememberPassword;
    /**
     * Serves as the preference key and also as the separator inside the stored value, so "user"
     * and "pw" are saved as "user" + COOKIE + "pw".
     */
    private static final String COOKIE = "verysync_cookie";

    @SuppressLint("NewApi")
    @Override
    public void initData(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.DM_Sidebar_Verysync);
        FrameLayout back = (FrameLayout) findViewById(R.id.layout_back);
        ImageView titleLeftImage = (ImageView) findViewById(R.id.titlebar_left);
        titleLeftImage.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        RelativeLayout normalLayout = (RelativeLayout) findViewById(R.id.layout_normal);
        normalLayout.setVisibility(View.VISIBLE);
        RelativeLayout title_more_layout = (RelativeLayout)findViewById(R.id.layout_title_more);
        RelativeLayout search_layout = (RelativeLayout) findViewById(R.id.layout_search);
        search_layout.setVisibility(View.GONE);
        ImageView img_more = (ImageView) findViewById(R.id.img_more);
        img_more.setBackground(ContextCompat.getDrawable(this, R.drawable.backing_anim));

        // The "more" button in the title bar reloads the current page. By the time it can be
        // tapped, webView has been assigned further down in this method.
        title_more_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                webView.reload();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = ((WebView) findViewById(R.id.webView));
        WebSettings webSetting = webView.getSettings();
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setMixedContentMode(0);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The client keeps link navigation inside this view and answers HTTP auth challenges from
        // the page.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link in this view
                // instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onReceivedHttpAuthRequest(final WebView webView,
                                                  final HttpAuthHandler httpAuthHandler, String host, String realm) {
                String username = null;
                String password = null;
                // Stored credentials are only looked up when the handler allows reuse. Otherwise
                // username stays null and the dialog is shown.
                boolean reuseHttpAuthUsernamePassword = httpAuthHandler
                        .useHttpAuthUsernamePassword();
                if (reuseHttpAuthUsernamePassword) {
                    String[] httpAuthUsernamePassword = webView.getHttpAuthUsernamePassword(
                            host, realm);
                    if (httpAuthUsernamePassword != null
                            && httpAuthUsernamePassword.length == 2) {
                        username = httpAuthUsernamePassword[0];
                        password = httpAuthUsernamePassword[1];
                    } else {
                        // 保存格式为 用户名 + COOKIE + 密码
                        String cookieStr = SPUtils.get(VerysyncActivity.this, COOKIE, "");
                        if (!TextUtils.isEmpty(cookieStr)) {
                            // The -1 limit keeps a trailing empty piece, so "user" + COOKIE + ""
                            // splits into ["user", ""], giving an empty password rather than a
                            // missing one.
                            String[] strs = cookieStr.split(COOKIE, -1);
                            username = strs[0];
                            password = strs[1];
                        }
                    }
                }

                // Both values must be non-null to answer at once. Any other case asks the user
                // through the dialog.
                if (username != null && password != null) {
                    httpAuthHandler.proceed(username, password);
                } else {
                    showLoginDialog(new VerysyncPasswordInputDialog.PasswordInputDialogListener() {
                        @Override
                        public void onclick(String username, String password, boolean isCheck) {
                            httpAuthHandler.proceed(username, password);
                            // The checkbox value is stored in isRememberPassword and also chooses
                            // the branch: checked saves the typed pair under COOKIE, unchecked
                            // deletes any saved pair.
                            if (isRememberPassword = isCheck) {
                                SPUtils.put(VerysyncActivity.this, COOKIE, username + COOKIE + password);
                            } else {
                                SPUtils.remove(VerysyncActivity.this, COOKIE);
                            }
                        }
                    }, new VerysyncPasswordInputDialog.CancelDialogListener() {

                        @Override
                        public void onclick() {
                            // Cancelling rejects the challenge and erases the saved pair, so that
                            // pair is not offered on a later request.
                            httpAuthHandler.cancel();
                            SPUtils.remove(VerysyncActivity.this, COOKIE);
                        }
                    });
                }
                System.out.println("html url== " + webView.getUrl());
            }
        });

        String url = "http://";
        if (BaseValue.Host.startsWith("127.0.0.1")) {
            url += BaseValue.Host + ":13328";
        } else {
            url += BaseValue.Host + ":8886";
        }
        System.out.println("html loadurl:" + url);
        webView.loadUrl(url);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_verysync;
    }

    /**
     * Each call builds a new dialog that carries the given callbacks: confirm uses the input
     * listener, cancel uses the cancel listener.
     */
    public void showLoginDialog(
            VerysyncPasswordInputDialog.PasswordInputDialogListener listener
            , VerysyncPasswordInputDialog.CancelDialogListener cancelListener) {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        loginDialog = new VerysyncPasswordInputDialog(this);
        loginDialog.setTitleContent("登录");
        loginDialog.setRightBtn(getString(R.string.DM_SetUI_Confirm), listener);
        loginDialog.setLeftBtn(getString(R.string.DM_SetUI_Cancel), cancelListener);
        loginDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back first steps back through the web view's history and only falls through to the
        // default handling, which closes the screen, once there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    protected void onDestroy() {
        // Releases the web view before the activity finishes tearing down. The null check covers a
        // destroy that happens before initData assigned it.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public Object newP() {
        return null;
    }
}
