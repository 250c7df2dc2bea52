/*
 * Connects a ReSetValutActivity to its layout by looking up six views by id, storing them in the
 * activity's fields and sending taps on the back frame and the reset button to the activity's
 * onclick method. Both tapped views are also kept here, so unbind can detach their listeners, null
 * the activity's fields and drop the activity; a second unbind then fails.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dm.xunlei.udisk.Network.View.EditTextButtonView;
import com.zenribex.airdiskhdd.R;

public class ReSetValutActivity_ViewBinding implements Unbinder {
  private ReSetValutActivity target;

  private View view2131296726;

  private View view2131296398;

  @UiThread
  public ReSetValutActivity_ViewBinding(ReSetValutActivity target) {
    // Searches from the window's decor view, so the activity's layout must already be in the
    // window or the lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReSetValutActivity_ViewBinding(final ReSetValutActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id; the string names the field and method in that
    // error, and the cast below checks the view's type the same way.
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layout_back' and method 'onclick'");
    target.layout_back = Utils.castView(view, R.id.layout_back, "field 'layout_back'", FrameLayout.class);
    view2131296726 = view;
    // The debouncing listener filters rapid repeat taps before calling onclick; the reset button
    // below gets the same wrapper.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    target.etbv_reset_password = Utils.findRequiredViewAsType(source, R.id.etbv_reset_password, "field 'etbv_reset_password'", EditTextButtonView.class);
    view = Utils.findRequiredView(source, R.id.btn_reset_valut, "field 'btn_reset_valut' and method 'onclick'");
    target.btn_reset_valut = Utils.castView(view, R.id.btn_reset_valut, "field 'btn_reset_valut'", Button.class);
    view2131296398 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
    target.rl_errornote = Utils.findRequiredViewAsType(source, R.id.rl_errornote, "field 'rl_errornote'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReSetValutActivity target = this.target;
    // The first unbind clears the target, so any later call stops here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_back = null;
    target.titlebar_left = null;
    target.titlebar_title = null;
    target.etbv_reset_password = null;
    target.btn_reset_valut = null;
    target.rl_errornote = null;

    // Removing the listeners stops the views from reaching the activity through the anonymous
    // listeners after unbind.
    view2131296726.setOnClickListener(null);
    view2131296726 = null;
    view2131296398.setOnClickListener(null);
    view2131296398 = null;
  }
}
