/*
 * Connects the activity's title bar views and Verysync switch to its fields by view id, and wires
 * the back layout's clicks to the activity's onClick. unbind clears those fields and the click
 * listener and may be called only once.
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

public class VerysyncSettingActivity_ViewBinding implements Unbinder {
  private VerysyncSettingActivity target;

  /**
   * Kept so unbind can detach the click listener from the back layout.
   */
  private View view2131296726;

  @UiThread
  public VerysyncSettingActivity_ViewBinding(VerysyncSettingActivity target) {
    // Uses the activity window's decor view as the root for all id lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VerysyncSettingActivity_ViewBinding(final VerysyncSettingActivity target, View source) {
    this.target = target;

    View view;
    // The string names the field in the exception thrown when the view is missing or of another
    // type.
    target.titlebarLeft = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebarLeft'", ImageView.class);
    target.titlebarTitle = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebarTitle'", TextView.class);
    target.switchButton = Utils.findRequiredViewAsType(source, R.id.verysync_ib_toogle, "field 'switchButton'", SwitchButton.class);
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    view2131296726 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks before forwarding to the activity.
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
    VerysyncSettingActivity target = this.target;
    // A second unbind fails here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebarLeft = null;
    target.titlebarTitle = null;
    target.switchButton = null;

    // Removing the listener drops the view's reference to the activity through the anonymous click
    // handler.
    view2131296726.setOnClickListener(null);
    view2131296726 = null;
  }
}
