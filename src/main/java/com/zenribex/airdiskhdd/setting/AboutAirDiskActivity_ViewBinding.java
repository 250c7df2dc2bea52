/*
 * Connects AboutAirDiskActivity to its layout. It looks up the back layout, the title bar, the
 * banner, the website button and four more clickable views, stores the typed views in the
 * activity's fields and sends every click to the activity's single onClick(View). The binder keeps
 * its own reference to each clickable view so unbind can remove the listeners. unbind also nulls
 * the activity fields and may run only once.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class AboutAirDiskActivity_ViewBinding implements Unbinder {
  private AboutAirDiskActivity target;

  private View layoutBackView;
  private View websiteBtnView;
  private View rtlyAboutAirdiskTwitterView;
  private View rtlyAboutAirdiskWebsiteView;
  private View rtlyAboutAirdiskFaceBookView;
  private View btnCopyView;

  @UiThread
  public AboutAirDiskActivity_ViewBinding(AboutAirDiskActivity target) {
    // Binds against the window's decor view, so the activity's content must already be set;
    // otherwise the required views are not found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutAirDiskActivity_ViewBinding(final AboutAirDiskActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException naming this field and method when the id is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layout_back' and method 'onClick'");
    // castView throws if the found view is not a FrameLayout, so a layout change to another view
    // type fails here at bind time.
    target.layout_back = Utils.castView(view, R.id.layout_back, "field 'layout_back'", FrameLayout.class);
    layoutBackView = view;
    // The debouncing listener ignores further clicks until the main thread has run its posted
    // reset, so a fast double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view calls the same onClick, so the activity must tell them apart by
        // view id.
        target.onClick(p0);
      }
    });
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    target.iv_banner = Utils.findRequiredViewAsType(source, R.id.iv_banner, "field 'iv_banner'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_about_airdisk_website, "field 'websiteBtn' and method 'onClick'");
    target.websiteBtn = Utils.castView(view, R.id.btn_about_airdisk_website, "field 'websiteBtn'", Button.class);
    websiteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view is only listened to and not stored in the activity; the binder's field is the only
    // thing that lets unbind reach it.
    view = Utils.findRequiredView(source, R.id.rtly_about_airdisk_twitter, "method 'onClick'");
    rtlyAboutAirdiskTwitterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rtly_about_airdisk_website, "method 'onClick'");
    rtlyAboutAirdiskWebsiteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rtly_about_airdisk_faceBook, "method 'onClick'");
    rtlyAboutAirdiskFaceBookView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Like the rows above, the copy button has no activity field.
    view = Utils.findRequiredView(source, R.id.btn_copy, "method 'onClick'");
    btnCopyView = view;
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
    AboutAirDiskActivity target = this.target;
    // A second unbind throws instead of quietly clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so the check above catches any repeat call.
    this.target = null;

    target.layout_back = null;
    target.titlebar_left = null;
    target.titlebar_title = null;
    target.iv_banner = null;
    target.websiteBtn = null;

    // Each anonymous listener holds the activity, so removing the listeners stops the views from
    // keeping it reachable.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    websiteBtnView.setOnClickListener(null);
    websiteBtnView = null;
    rtlyAboutAirdiskTwitterView.setOnClickListener(null);
    rtlyAboutAirdiskTwitterView = null;
    rtlyAboutAirdiskWebsiteView.setOnClickListener(null);
    rtlyAboutAirdiskWebsiteView = null;
    rtlyAboutAirdiskFaceBookView.setOnClickListener(null);
    rtlyAboutAirdiskFaceBookView = null;
    btnCopyView.setOnClickListener(null);
    btnCopyView = null;
  }
}
