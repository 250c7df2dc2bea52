/*
 * Butter Knife binding for ThunderDownloadWebActivity: it finds the WebView by id in the given
 * view tree and assigns it to mWebView, and unbind clears that field again.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;
import com.tencent.smtt.sdk.WebView;

public class ThunderDownloadWebActivity_ViewBinding implements Unbinder {
  private ThunderDownloadWebActivity target;

  @UiThread
  public ThunderDownloadWebActivity_ViewBinding(ThunderDownloadWebActivity target) {
    // With no explicit root, the window's decor view is searched, so the layout must already be
    // set. A missing id or a wrong view type makes findRequiredViewAsType throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ThunderDownloadWebActivity_ViewBinding(ThunderDownloadWebActivity target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.thunder_webView, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThunderDownloadWebActivity target = this.target;
    // unbind works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
