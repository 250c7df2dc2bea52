/*
 * Butterknife-style binder for GlobalShareDialog: it finds each bound view by id under a source
 * view, stores it in the activity's fields and gives the two buttons click listeners that forward
 * to the activity's onClick. unbind reverses this by nulling the fields and removing the
 * listeners, and it may be called only once.
 */
package com.zenribex.airdiskhdd.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class GlobalShareDialog_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are active; unbind sets it to null to detect a second call.
   */
  private GlobalShareDialog target;

  /**
   * Kept so unbind can remove the listeners from the buttons.
   */
  private View dialogOkTwoView;
  private View dialogCancelTwoView;

  @UiThread
  public GlobalShareDialog_ViewBinding(GlobalShareDialog target) {
    // With no source view given, lookups search the window's decor view, so the activity's layout
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GlobalShareDialog_ViewBinding(final GlobalShareDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in the layout; the description string names the
    // field and method for that message.
    view = Utils.findRequiredView(source, R.id.dialog_ok_two, "field 'dialog_ok_two' and method 'onClick'");
    target.dialog_ok_two = Utils.castView(view, R.id.dialog_ok_two, "field 'dialog_ok_two'", Button.class);
    dialogOkTwoView = view;
    // A debouncing listener, so a rapid repeat tap is dropped before it reaches onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_cancel_two, "field 'dialog_cancel_two' and method 'onClick'");
    target.dialog_cancel_two = Utils.castView(view, R.id.dialog_cancel_two, "field 'dialog_cancel_two'", Button.class);
    dialogCancelTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_share_device_mac = Utils.findRequiredViewAsType(source, R.id.tv_share_device_mac, "field 'tv_share_device_mac'", TextView.class);
    target.dialog_title = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'dialog_title'", TextView.class);
    target.tv_share_device_model = Utils.findRequiredViewAsType(source, R.id.tv_share_device_model, "field 'tv_share_device_model'", TextView.class);
    target.share_device_progressbar = Utils.findRequiredViewAsType(source, R.id.share_device_progressbar, "field 'share_device_progressbar'", ProgressBar.class);
    target.llyt_shared_device_info = Utils.findRequiredViewAsType(source, R.id.llyt_shared_device_info, "field 'llyt_shared_device_info'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GlobalShareDialog target = this.target;
    // A second unbind fails here instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialog_ok_two = null;
    target.dialog_cancel_two = null;
    target.tv_share_device_mac = null;
    target.dialog_title = null;
    target.tv_share_device_model = null;
    target.share_device_progressbar = null;
    target.llyt_shared_device_info = null;

    dialogOkTwoView.setOnClickListener(null);
    dialogOkTwoView = null;
    dialogCancelTwoView.setOnClickListener(null);
    dialogCancelTwoView = null;
  }
}
