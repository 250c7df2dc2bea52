/*
 * Wires the net-disk screen's title bar fields, its switch and its back click to views found in
 * the activity's layout, and undoes all of it on unbind. Each lookup is required, so a missing id
 * or a view of the wrong type throws at bind time with a message naming the field.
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

import com.dm.xunlei.udisk.Network.View.SwitchButton;
import com.zenribex.airdiskhdd.R;

public class BaiduNetDiskSettingActivity_ViewBinding implements Unbinder {
  private BaiduNetDiskSettingActivity target;

  /**
   * Kept only so that unbind can remove the listener set on the back layout.
   */
  private View view2131296726;

  @UiThread
  public BaiduNetDiskSettingActivity_ViewBinding(BaiduNetDiskSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BaiduNetDiskSettingActivity_ViewBinding(final BaiduNetDiskSettingActivity target,
      View source) {
    this.target = target;

    View view;
    target.titlebarLeft = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebarLeft'", ImageView.class);
    target.titlebarTitle = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebarTitle'", TextView.class);
    target.switchButton = Utils.findRequiredViewAsType(source, R.id.verysync_ib_toogle, "field 'switchButton'", SwitchButton.class);
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    view2131296726 = view;
    // The debouncing listener drops further clicks until the current one has been handled, so a
    // quick double tap calls onClick, and thus finish, once.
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
    BaiduNetDiskSettingActivity target = this.target;
    // Unbinding twice is an error. target is cleared right after this check, so a second call
    // fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebarLeft = null;
    target.titlebarTitle = null;
    target.switchButton = null;

    view2131296726.setOnClickListener(null);
    view2131296726 = null;
  }
}
