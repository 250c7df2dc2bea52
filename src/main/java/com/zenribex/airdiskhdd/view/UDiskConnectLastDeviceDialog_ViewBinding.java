/*
 * Binds the views of an UDiskConnectLastDeviceDialog to its fields using ButterKnife. The
 * constructor looks up each view by id, throws when one is absent or of the wrong type, stores it
 * on the target, and sends clicks on the close icon and the reconnect button to target.onclick.
 * unbind reverses this by clearing the fields and both listeners, and it may run only once.
 */
package com.zenribex.airdiskhdd.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class UDiskConnectLastDeviceDialog_ViewBinding implements Unbinder {
  private UDiskConnectLastDeviceDialog target;

  /**
   * These views are kept only so unbind can remove their click listeners.
   */
  private View ivCloseView;
  private View btnReconnectDeviceView;

  @UiThread
  public UDiskConnectLastDeviceDialog_ViewBinding(UDiskConnectLastDeviceDialog target) {
    // This form searches the dialog window's decor view, so the dialog's content view must already
    // be set when it runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UDiskConnectLastDeviceDialog_ViewBinding(final UDiskConnectLastDeviceDialog target, View source) {
    this.target = target;

    View view;
    // The description string goes into the exception message if the id is missing.
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'iv_close' and method 'onclick'");
    target.iv_close = Utils.castView(view, R.id.iv_close, "field 'iv_close'", ImageView.class);
    ivCloseView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling onclick, so one tap
    // cannot trigger the action twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    target.tv_device_name = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tv_device_name'", TextView.class);
    target.tv_device_statu = Utils.findRequiredViewAsType(source, R.id.tv_device_statu, "field 'tv_device_statu'", TextView.class);
    target.llyt_retry = Utils.findRequiredViewAsType(source, R.id.llyt_retry, "field 'llyt_retry'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_reconnect_device, "field 'btn_reconnect_device' and method 'onclick'");
    target.btn_reconnect_device = Utils.castView(view, R.id.btn_reconnect_device, "field 'btn_reconnect_device'", Button.class);
    btnReconnectDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UDiskConnectLastDeviceDialog target = this.target;
    // target is nulled just below, so a second call always lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_close = null;
    target.tv_device_name = null;
    target.tv_device_statu = null;
    target.llyt_retry = null;
    target.btn_reconnect_device = null;

    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    btnReconnectDeviceView.setOnClickListener(null);
    btnReconnectDeviceView = null;
  }
}
