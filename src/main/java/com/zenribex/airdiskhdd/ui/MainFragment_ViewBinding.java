/*
 * Assigns MainFragment's view fields from views looked up by id in a source view, and sets them
 * back to null when unbind is called.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.view.CommonWarningTip;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  @UiThread
  public MainFragment_ViewBinding(MainFragment target, View source) {
    this.target = target;

    // These are required lookups: they fail when an id is missing from source, and the quoted text
    // names the field in that failure.
    target.backLayout = Utils.findRequiredViewAsType(source, R.id.layout_back, "field 'backLayout'", FrameLayout.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'backButton'", ImageView.class);
    target.mButton = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'mButton'", Button.class);
    target.layout_guide = Utils.findRequiredView(source, R.id.layout_guide, "field 'layout_guide'");
    target.iv_safe_exit = Utils.findRequiredViewAsType(source, R.id.iv_safe_exit, "field 'iv_safe_exit'", ImageView.class);
    target.warningTip = Utils.findRequiredViewAsType(source, R.id.layout_warning, "field 'warningTip'", CommonWarningTip.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    MainFragment target = this.target;
    // unbind works only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so that a repeated unbind fails at the check above.
    this.target = null;

    target.backLayout = null;
    target.backButton = null;
    target.mButton = null;
    target.layout_guide = null;
    target.iv_safe_exit = null;
    target.warningTip = null;
  }
}
