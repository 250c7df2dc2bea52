/*
 * Binds the views of a check-disk-fix activity layout to fields of the activity and clears them
 * again. Construction looks up six required views by id and stores each one in the matching target
 * field. unbind then nulls those fields and drops the target, so it must come after construction
 * and run only once.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class CheckDiskFixActivity_ViewBinding implements Unbinder {
  private CheckDiskFixActivity target;

  @UiThread
  public CheckDiskFixActivity_ViewBinding(CheckDiskFixActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CheckDiskFixActivity_ViewBinding(CheckDiskFixActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not of the given class; the quoted string names
    // the field in that error message.
    target.progress_pb = Utils.findRequiredViewAsType(source, R.id.progress_pb, "field 'progress_pb'", MaterialProgressBar.class);
    target.iv_fix_icon = Utils.findRequiredViewAsType(source, R.id.iv_fix_icon, "field 'iv_fix_icon'", ImageView.class);
    target.tv_fix_disk_name = Utils.findRequiredViewAsType(source, R.id.tv_fix_disk_name, "field 'tv_fix_disk_name'", TextView.class);
    target.tv_tip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tv_tip'", TextView.class);
    target.titlebarTitle = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebarTitle'", TextView.class);
    target.layout_back = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'layout_back'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CheckDiskFixActivity target = this.target;
    // Because target is nulled just below, a second unbind call ends up here and throws instead of
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progress_pb = null;
    target.iv_fix_icon = null;
    target.tv_fix_disk_name = null;
    target.tv_tip = null;
    target.titlebarTitle = null;
    target.layout_back = null;
  }
}
