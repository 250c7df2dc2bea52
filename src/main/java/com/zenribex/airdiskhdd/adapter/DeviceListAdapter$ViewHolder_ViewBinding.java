/*
 * Wires a device-list row holder to its views and later clears them. The constructor looks up each
 * child of the row view by resource id and stores it, cast to the expected widget type, in the
 * holder's fields, and unbind sets every one of those fields back to null. The holder is kept in a
 * field between the two calls, so unbind succeeds only once per construction.
 */
package com.zenribex.airdiskhdd.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class DeviceListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private DeviceListAdapter.ViewHolder target;

  @UiThread
  public DeviceListAdapter$ViewHolder_ViewBinding(DeviceListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup uses ButterKnife's required-view helper, which throws if the id is missing from
    // source or the view is not of the given class; the quoted field name is used in that error
    // message.
    target.textviewSsid = Utils.findRequiredViewAsType(source, R.id.tv_device_dialog_listview_item_ssid, "field 'textviewSsid'", TextView.class);
    target.textviewIp = Utils.findRequiredViewAsType(source, R.id.tv_device_dialog_listview_item_ip, "field 'textviewIp'", TextView.class);
    target.pb_device_statu = Utils.findRequiredViewAsType(source, R.id.pb_device_statu, "field 'pb_device_statu'", ProgressBar.class);
    target.iv_device_statu = Utils.findRequiredViewAsType(source, R.id.iv_device_statu, "field 'iv_device_statu'", ImageView.class);
    target.iv_device_icon = Utils.findRequiredViewAsType(source, R.id.iv_device_icon, "field 'iv_device_icon'", ImageView.class);
    target.rlty_content = Utils.findRequiredViewAsType(source, R.id.smContentView, "field 'rlty_content'", RelativeLayout.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btnDelete, "field 'btnDelete'", Button.class);
    target.btn_confirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
    target.btn_restart = Utils.findRequiredViewAsType(source, R.id.btn_restart, "field 'btn_restart'", Button.class);
    target.btn_connect = Utils.findRequiredViewAsType(source, R.id.btn_connect, "field 'btn_connect'", Button.class);
    target.llyt_content = Utils.findRequiredViewAsType(source, R.id.llyt_content, "field 'llyt_content'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads and clears the stored holder before nulling its fields, so a repeated call fails with
    // IllegalStateException instead of quietly doing nothing.
    DeviceListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textviewSsid = null;
    target.textviewIp = null;
    target.pb_device_statu = null;
    target.iv_device_statu = null;
    target.iv_device_icon = null;
    target.rlty_content = null;
    target.btnDelete = null;
    target.btn_confirm = null;
    target.btn_restart = null;
    target.btn_connect = null;
    target.llyt_content = null;
  }
}
