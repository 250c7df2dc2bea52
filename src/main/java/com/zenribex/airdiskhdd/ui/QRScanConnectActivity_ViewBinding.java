/*
 * Binds QRScanConnectActivity's @BindView fields and @OnClick method to views using ButterKnife's
 * Unbinder. The constructor finds each id under a root view, casts it to the field's type, and
 * gives the connect, rescan and back views debounced listeners that all call target.onClick.
 * unbind clears those fields and listeners, and it may run only once.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.view.CommonWarningTip;

public class QRScanConnectActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a second unbind is detected.
   */
  private QRScanConnectActivity target;

  /**
   * Each of these three fields keeps one clickable view so unbind can detach its listener.
   */
  private View view2131296386;

  private View view2131296397;

  private View view2131296726;

  @UiThread
  public QRScanConnectActivity_ViewBinding(QRScanConnectActivity target) {
    // The default root is the window's decor view, so every id must be somewhere in the activity's
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QRScanConnectActivity_ViewBinding(final QRScanConnectActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, using the quoted text in its message. The view
    // is kept both as a field and for the listener.
    view = Utils.findRequiredView(source, R.id.btn_device_connect, "field 'btn_device_connect' and method 'onClick'");
    target.btn_device_connect = Utils.castView(view, R.id.btn_device_connect, "field 'btn_device_connect'", Button.class);
    view2131296386 = view;
    // DebouncingOnClickListener swallows rapid repeat clicks before forwarding one to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LinearLayout.class);
    target.rtly_device_info = Utils.findRequiredViewAsType(source, R.id.rtly_device_info, "field 'rtly_device_info'", RelativeLayout.class);
    target.nodevice = Utils.findRequiredViewAsType(source, R.id.nodevice, "field 'nodevice'", RelativeLayout.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_rescan_device, "field 'btn_rescan_device' and method 'onClick'");
    target.btn_rescan_device = Utils.castView(view, R.id.btn_rescan_device, "field 'btn_rescan_device'", Button.class);
    view2131296397 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_titler = Utils.findRequiredViewAsType(source, R.id.tv_titler, "field 'tv_titler'", TextView.class);
    target.iv_device_icon = Utils.findRequiredViewAsType(source, R.id.iv_device_icon, "field 'iv_device_icon'", ImageView.class);
    target.device_model = Utils.findRequiredViewAsType(source, R.id.device_model, "field 'device_model'", TextView.class);
    target.devide_outLine = Utils.findRequiredViewAsType(source, R.id.devide_outLine, "field 'devide_outLine'", TextView.class);
    target.warningTip = Utils.findRequiredViewAsType(source, R.id.qr_warning_tip, "field 'warningTip'", CommonWarningTip.class);
    // layout_back has no field; only its listener is set and remembered.
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    view2131296726 = view;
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
    QRScanConnectActivity target = this.target;
    // A second call fails here instead of touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_device_connect = null;
    target.loading = null;
    target.rtly_device_info = null;
    target.nodevice = null;
    target.message = null;
    target.titlebar_title = null;
    target.titlebar_left = null;
    target.btn_rescan_device = null;
    target.tv_titler = null;
    target.iv_device_icon = null;
    target.device_model = null;
    target.devide_outLine = null;
    target.warningTip = null;

    // Removing the listeners stops these views from holding the activity through the anonymous
    // classes.
    view2131296386.setOnClickListener(null);
    view2131296386 = null;
    view2131296397.setOnClickListener(null);
    view2131296397 = null;
    view2131296726.setOnClickListener(null);
    view2131296726 = null;
  }
}
