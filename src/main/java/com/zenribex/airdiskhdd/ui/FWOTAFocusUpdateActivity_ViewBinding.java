/*
 * Connects a FWOTAFocusUpdateActivity to its layout. It fills the tv_titler and tv_content fields,
 * and it sends clicks on next_step to the activity's onClick. unbind undoes this once; a second
 * call throws.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class FWOTAFocusUpdateActivity_ViewBinding implements Unbinder {
  private FWOTAFocusUpdateActivity target;

  private View nextStepView;

  @UiThread
  public FWOTAFocusUpdateActivity_ViewBinding(FWOTAFocusUpdateActivity target) {
    // With no view given, the lookups search the activity window's decor view, which covers the
    // whole content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FWOTAFocusUpdateActivity_ViewBinding(final FWOTAFocusUpdateActivity target, View source) {
    this.target = target;

    View view;
    target.tv_titler = Utils.findRequiredViewAsType(source, R.id.tv_titler, "field 'tv_titler'", TextView.class);
    target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tv_content'", TextView.class);
    view = Utils.findRequiredView(source, R.id.next_step, "method 'onClick'");
    nextStepView = view;
    // ButterKnife's DebouncingOnClickListener drops clicks that follow each other too quickly, so
    // a double tap calls onClick once.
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
    FWOTAFocusUpdateActivity target = this.target;
    // The target is set to null before the fields are cleared, so the throw on the next line
    // guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_titler = null;
    target.tv_content = null;

    // Removing the listener drops the anonymous class, and with it its reference to the activity.
    nextStepView.setOnClickListener(null);
    nextStepView = null;
  }
}
