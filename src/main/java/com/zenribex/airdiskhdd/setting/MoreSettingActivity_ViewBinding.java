/*
 * Connects MoreSettingActivity to its layout: the shared log, switch device, check disk, restart
 * and safe exit rows, the back button and the title bar. Views that have a field are cast to their
 * layout type and stored in the activity. All six clickable views send their clicks to the
 * activity's onClick(View), and the binder keeps each one so unbind can remove its listener.
 * unbind nulls the fields and listeners and throws if it is called twice.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class MoreSettingActivity_ViewBinding implements Unbinder {
  private MoreSettingActivity target;

  private View moreSharedLogLayoutView;
  private View moreSwitchDeviceLayoutView;
  private View llytCheckDiskView;
  private View rltyRestartHddView;
  private View layoutBackView;
  private View safeExitDeviceLayoutView;

  @UiThread
  public MoreSettingActivity_ViewBinding(MoreSettingActivity target) {
    // Uses the window's decor view as the search root, so it must be called after the content view
    // is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoreSettingActivity_ViewBinding(final MoreSettingActivity target, View source) {
    this.target = target;

    View view;
    // The description string becomes the text of the exception thrown if more_shared_log_layout is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.more_shared_log_layout, "field 'more_shared_log_layout' and method 'onClick'");
    // Throws if the found view is not a RelativeLayout, so changing the layout's view type fails
    // here rather than later.
    target.more_shared_log_layout = Utils.castView(view, R.id.more_shared_log_layout, "field 'more_shared_log_layout'", RelativeLayout.class);
    moreSharedLogLayoutView = view;
    // The listener is debounced: further clicks are ignored until the main thread has run its
    // posted reset.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All rows share this one onClick, which must branch on the view id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more_switch_device_layout, "field 'more_switch_device_layout' and method 'onClick'");
    target.more_switch_device_layout = Utils.castView(view, R.id.more_switch_device_layout, "field 'more_switch_device_layout'", RelativeLayout.class);
    moreSwitchDeviceLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The title views take no clicks, so they are only looked up and cast.
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    // This row is a LinearLayout, unlike the RelativeLayout rows.
    view = Utils.findRequiredView(source, R.id.llyt_check_disk, "field 'llyt_check_disk' and method 'onClick'");
    target.llyt_check_disk = Utils.castView(view, R.id.llyt_check_disk, "field 'llyt_check_disk'", LinearLayout.class);
    llytCheckDiskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rlty_restart_hdd, "field 'rlty_restart_hdd' and method 'onClick'");
    target.rlty_restart_hdd = Utils.castView(view, R.id.rlty_restart_hdd, "field 'rlty_restart_hdd'", RelativeLayout.class);
    rltyRestartHddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back button and the safe exit row have no activity field; only the binder holds them.
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.safe_exit_device_layout, "method 'onClick'");
    safeExitDeviceLayoutView = view;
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
    MoreSettingActivity target = this.target;
    // Fails with an exception on a second unbind, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity holds no views, and code that reads these fields later gets null.
    target.more_shared_log_layout = null;
    target.more_switch_device_layout = null;
    target.titlebar_title = null;
    target.titlebar_left = null;
    target.llyt_check_disk = null;
    target.rlty_restart_hdd = null;

    // Each listener holds the activity, so it is removed before the binder drops its reference to
    // the view.
    moreSharedLogLayoutView.setOnClickListener(null);
    moreSharedLogLayoutView = null;
    moreSwitchDeviceLayoutView.setOnClickListener(null);
    moreSwitchDeviceLayoutView = null;
    llytCheckDiskView.setOnClickListener(null);
    llytCheckDiskView = null;
    rltyRestartHddView.setOnClickListener(null);
    rltyRestartHddView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    safeExitDeviceLayoutView.setOnClickListener(null);
    safeExitDeviceLayoutView = null;
  }
}
