/*
 * Binds four views of the settings activity and routes clicks on the back layout to the activity's
 * onClick through a debouncing listener. The clickable view is kept in a field so that unbind can
 * detach its listener. unbind nulls the target first, so a second call throws.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dm.xunlei.udisk.Network.View.SwitchButton;
import com.zenribex.airdiskhdd.R;

public class IntelligentClassActivity_ViewBinding implements Unbinder {
  private IntelligentClassActivity target;

  private View view2131296726;

  @UiThread
  public IntelligentClassActivity_ViewBinding(IntelligentClassActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IntelligentClassActivity_ViewBinding(final IntelligentClassActivity target, View source) {
    this.target = target;

    View view;
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    target.ibToogle = Utils.findRequiredViewAsType(source, R.id.ib_toogle, "field 'ibToogle'", SwitchButton.class);
    target.classBtn = Utils.findRequiredViewAsType(source, R.id.switch_bt_setting_btn, "field 'classBtn'", Button.class);
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    view2131296726 = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a quick double tap calls onClick only once.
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
    IntelligentClassActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar_left = null;
    target.titlebar_title = null;
    target.ibToogle = null;
    target.classBtn = null;

    // The listener is removed from the view because it holds the target activity.
    view2131296726.setOnClickListener(null);
    view2131296726 = null;
  }
}
