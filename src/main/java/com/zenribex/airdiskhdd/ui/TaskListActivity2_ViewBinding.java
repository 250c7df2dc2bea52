/*
 * Binds a TaskListActivity2 to its layout by storing the title-bar image and the back frame in the
 * activity's fields; unbind clears both fields and the target, and throws if called a second time.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class TaskListActivity2_ViewBinding implements Unbinder {
  private TaskListActivity2 target;

  @UiThread
  public TaskListActivity2_ViewBinding(TaskListActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskListActivity2_ViewBinding(TaskListActivity2 target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or has another type, naming the field in the
    // message.
    target.titlebarLeft = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebarLeft'", ImageView.class);
    target.layoutBack = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'layoutBack'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskListActivity2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebarLeft = null;
    target.layoutBack = null;
  }
}
