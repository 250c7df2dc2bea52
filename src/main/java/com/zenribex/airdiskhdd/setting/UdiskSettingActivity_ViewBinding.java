/*
 * Butter Knife binding for UdiskSettingActivity. It looks up the switch, back area, title-bar
 * icon, title and status label by id in the given view tree and assigns them to the activity's
 * fields; unbind clears those fields again. The activity's initView uses all five fields, so the
 * binding must run before initData.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dm.xunlei.udisk.Network.View.SwitchButton;
import com.zenribex.airdiskhdd.R;

public class UdiskSettingActivity_ViewBinding implements Unbinder {
  private UdiskSettingActivity target;

  @UiThread
  public UdiskSettingActivity_ViewBinding(UdiskSettingActivity target) {
    // With no explicit root, the window's decor view is searched, so the activity's layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UdiskSettingActivity_ViewBinding(UdiskSettingActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws with the quoted field name if an id is missing from the layout
    // or the view has a different type. A mismatch therefore fails at bind time, not later.
    target.ib_toogle = Utils.findRequiredViewAsType(source, R.id.ib_toogle, "field 'ib_toogle'", SwitchButton.class);
    target.layout_back = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'layout_back'", FrameLayout.class);
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    target.tv_remote_statu = Utils.findRequiredViewAsType(source, R.id.tv_remote_statu, "field 'tv_remote_statu'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UdiskSettingActivity target = this.target;
    // The target is cleared first, so a second unbind throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point, any callback still touching these fields would see null. The activity's
    // onDestroy cancels its pending device calls for that reason.
    target.ib_toogle = null;
    target.layout_back = null;
    target.titlebar_left = null;
    target.titlebar_title = null;
    target.tv_remote_statu = null;
  }
}
