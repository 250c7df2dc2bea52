/*
 * View binding for QRScanPcLoginActivity. The constructors look up its text, button and layout
 * views by id and assign them to the activity's fields. Clicks on the connect button, the cancel
 * button and the close text go to the activity's onClick through debouncing listeners. unbind
 * undoes this once, nulling the fields and removing the three listeners; calling it again throws
 * IllegalStateException.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class QRScanPcLoginActivity_ViewBinding implements Unbinder {
  private QRScanPcLoginActivity target;

  /**
   * Kept for unbind; tvCloseView has no matching activity field, so this is its only reference.
   */
  private View btnDeviceConnectView;
  private View connectCancleBtnView;
  private View tvCloseView;

  @UiThread
  public QRScanPcLoginActivity_ViewBinding(QRScanPcLoginActivity target) {
    // Searches the activity's whole window, so the layout must already be set with setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QRScanPcLoginActivity_ViewBinding(final QRScanPcLoginActivity target, View source) {
    this.target = target;

    View view;
    target.device_model = Utils.findRequiredViewAsType(source, R.id.device_model, "field 'device_model'", TextView.class);
    // Looked up once as a View and then cast, so the same instance gets the listener and is stored
    // for unbind; a missing id or a wrong class throws with the quoted description.
    view = Utils.findRequiredView(source, R.id.btn_device_connect, "field 'btn_device_connect' and method 'onClick'");
    target.btn_device_connect = Utils.castView(view, R.id.btn_device_connect, "field 'btn_device_connect'", Button.class);
    btnDeviceConnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The field name connectCancleBtn differs from the id btn_device_connect_cancle; the lookup
    // uses the id.
    view = Utils.findRequiredView(source, R.id.btn_device_connect_cancle, "field 'connectCancleBtn' and method 'onClick'");
    target.connectCancleBtn = Utils.castView(view, R.id.btn_device_connect_cancle, "field 'connectCancleBtn'", Button.class);
    connectCancleBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views with no click handler are bound straight to their type and are not kept here.
    target.rtly_device_info = Utils.findRequiredViewAsType(source, R.id.rtly_device_info, "field 'rtly_device_info'", RelativeLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", LinearLayout.class);
    target.nodevice = Utils.findRequiredViewAsType(source, R.id.nodevice, "field 'nodevice'", RelativeLayout.class);
    target.tv_auth_tips = Utils.findRequiredViewAsType(source, R.id.tv_auth_tips, "field 'tv_auth_tips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_close, "method 'onClick'");
    tvCloseView = view;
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
    QRScanPcLoginActivity target = this.target;
    // A second call throws; target is cleared before the fields so unbind cannot run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.device_model = null;
    target.btn_device_connect = null;
    target.connectCancleBtn = null;
    target.rtly_device_info = null;
    target.loading = null;
    target.nodevice = null;
    target.tv_auth_tips = null;

    // Listeners are detached before the references are dropped so the views stop calling into the
    // activity.
    btnDeviceConnectView.setOnClickListener(null);
    btnDeviceConnectView = null;
    connectCancleBtnView.setOnClickListener(null);
    connectCancleBtnView = null;
    tvCloseView.setOnClickListener(null);
    tvCloseView = null;
  }
}
