/*
 * Binds ShareAirDiskFragment to the root view the fragment passes in. It stores the title bar and
 * link text views in the fragment's fields and sends clicks on the back layout and the share link
 * button to its onClick(View). unbind clears the fields and listeners and may run only once.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class ShareAirDiskFragment_ViewBinding implements Unbinder {
  private ShareAirDiskFragment target;

  private View layoutBackView;
  private View btnShareLinkView;

  /**
   * This is the only constructor: source is the fragment's own view, not a window.
   */
  @UiThread
  public ShareAirDiskFragment_ViewBinding(final ShareAirDiskFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an IllegalStateException if the id is absent from source.
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    target.tv_link = Utils.findRequiredViewAsType(source, R.id.tv_link, "field 'tv_link'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Debounced like the back layout; both clicks reach the same onClick, which tells them apart
    // by view id.
    view = Utils.findRequiredView(source, R.id.btn_share_link, "method 'onClick'");
    btnShareLinkView = view;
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
    ShareAirDiskFragment target = this.target;
    // A second call throws because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar_title = null;
    target.titlebar_left = null;
    target.tv_link = null;

    // The listeners hold the fragment, so they are removed before the binder drops the views.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    btnShareLinkView.setOnClickListener(null);
    btnShareLinkView = null;
  }
}
