/*
 * ButterKnife binding for BTSettingActivity. The constructor finds the three views by id, assigns
 * them to the activity's fields, and routes clicks on the back layout to onClick through a
 * debouncing listener. unbind clears the fields and that listener.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class BTSettingActivity_ViewBinding implements Unbinder {
  private BTSettingActivity target;

  /**
   * The back view is kept so that unbind can remove its click listener.
   */
  private View view2131296726;

  @UiThread
  public BTSettingActivity_ViewBinding(BTSettingActivity target) {
    // With only an activity, the window's decor view is used as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BTSettingActivity_ViewBinding(final BTSettingActivity target, View source) {
    this.target = target;

    View view;
    target.titlebarLeft = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebarLeft'", ImageView.class);
    target.titlebarTitle = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebarTitle'", TextView.class);
    target.switchBtBtn = Utils.findRequiredViewAsType(source, R.id.switch_bt_setting_btn, "field 'switchBtBtn'", Button.class);
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    view2131296726 = view;
    // DebouncingOnClickListener drops clicks that come right after another, so a fast double tap
    // calls onClick only once.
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
    BTSettingActivity target = this.target;
    // target is cleared right after this check, so a second call to unbind throws instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebarLeft = null;
    target.titlebarTitle = null;
    target.switchBtBtn = null;

    view2131296726.setOnClickListener(null);
    view2131296726 = null;
  }
}
