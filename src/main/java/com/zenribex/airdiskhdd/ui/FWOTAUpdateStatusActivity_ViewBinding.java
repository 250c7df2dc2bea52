/*
 * Binds the activity's progress bar and status text by looking each up under a root view, and
 * clears both fields again on unbind. The one-argument constructor uses the window's decor view as
 * that root. A view that is missing or of the wrong type fails at bind time, inside
 * findRequiredViewAsType.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class FWOTAUpdateStatusActivity_ViewBinding implements Unbinder {
  private FWOTAUpdateStatusActivity target;

  @UiThread
  public FWOTAUpdateStatusActivity_ViewBinding(FWOTAUpdateStatusActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FWOTAUpdateStatusActivity_ViewBinding(FWOTAUpdateStatusActivity target, View source) {
    this.target = target;

    target.dialog_progress = Utils.findRequiredViewAsType(source, R.id.dialog_progress, "field 'dialog_progress'", MaterialProgressBar.class);
    target.tv_update_status = Utils.findRequiredViewAsType(source, R.id.tv_update_status, "field 'tv_update_status'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FWOTAUpdateStatusActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind throws instead of running twice.
    this.target = null;

    target.dialog_progress = null;
    target.tv_update_status = null;
  }
}
