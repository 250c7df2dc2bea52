/*
 * View binding for TroubleShootingActivity. It stores the title bar image, the title text and the
 * Tencent SDK WebView in the activity. Clicks on the back layout go to the activity's onClick
 * through a debouncing listener. unbind may run only once; it nulls those fields and removes the
 * listener.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.smtt.sdk.WebView;
import com.zenribex.airdiskhdd.R;

public class TroubleShootingActivity_ViewBinding implements Unbinder {
  private TroubleShootingActivity target;

  /**
   * Only reference to the back layout, kept so unbind can remove its listener.
   */
  private View layoutBackView;

  @UiThread
  public TroubleShootingActivity_ViewBinding(TroubleShootingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TroubleShootingActivity_ViewBinding(final TroubleShootingActivity target, View source) {
    this.target = target;

    View view;
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    // The field's type is the SDK's WebView, so the view with id webView must be that class or the
    // lookup throws.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TroubleShootingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target here makes a repeated unbind fail at once.
    this.target = null;

    target.titlebar_left = null;
    target.titlebar_title = null;
    target.mWebView = null;

    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
