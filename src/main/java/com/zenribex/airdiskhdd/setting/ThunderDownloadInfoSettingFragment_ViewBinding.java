/*
 * Binds ThunderDownloadInfoSettingFragment to its root view: the download path text, the speed and
 * space values, a plus and a minus button for each value, the settings button and the download
 * path row. The plus and minus buttons are stored as fields and are clickable; the settings button
 * and the path row are only clickable. All six clicks go to the fragment's onClick(View). unbind
 * clears the fields and listeners and may run only once.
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

import com.zenribex.airdiskhdd.R;

public class ThunderDownloadInfoSettingFragment_ViewBinding implements Unbinder {
  private ThunderDownloadInfoSettingFragment target;

  private View ivSpeedPlusView;
  private View ivSpeedMinusView;
  private View ivSpacePlusView;
  private View ivSpaceMinusView;
  private View btnThunderSettingView;
  private View rlDownloadPathView;

  /**
   * source is the fragment's own view, and every lookup searches only within it.
   */
  @UiThread
  public ThunderDownloadInfoSettingFragment_ViewBinding(final ThunderDownloadInfoSettingFragment target, View source) {
    this.target = target;

    View view;
    target.tvDownloadPath = Utils.findRequiredViewAsType(source, R.id.tv_download_path, "field 'tvDownloadPath'", TextView.class);
    // The cast to TextView also accepts an EditText, because EditText extends TextView.
    target.mEdSpeed = Utils.findRequiredViewAsType(source, R.id.ed_speed, "field 'mEdSpeed'", TextView.class);
    target.mEdSpace = Utils.findRequiredViewAsType(source, R.id.ed_space, "field 'mEdSpace'", TextView.class);
    // All four plus and minus buttons are cast to ImageView and share one onClick, which has to
    // branch on the view id.
    view = Utils.findRequiredView(source, R.id.iv_speed_plus, "field 'ivSpeedPlus' and method 'onClick'");
    target.ivSpeedPlus = Utils.castView(view, R.id.iv_speed_plus, "field 'ivSpeedPlus'", ImageView.class);
    ivSpeedPlusView = view;
    // Debouncing ignores repeated taps until the main thread runs the posted reset, so a burst of
    // taps in that time counts as one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_speed_minus, "field 'ivSpeedMinus' and method 'onClick'");
    target.ivSpeedMinus = Utils.castView(view, R.id.iv_speed_minus, "field 'ivSpeedMinus'", ImageView.class);
    ivSpeedMinusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_space_plus, "field 'ivSpacePlus' and method 'onClick'");
    target.ivSpacePlus = Utils.castView(view, R.id.iv_space_plus, "field 'ivSpacePlus'", ImageView.class);
    ivSpacePlusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_space_minus, "field 'ivSpaceMinus' and method 'onClick'");
    target.ivSpaceMinus = Utils.castView(view, R.id.iv_space_minus, "field 'ivSpaceMinus'", ImageView.class);
    ivSpaceMinusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The settings button has no field; the binder's own reference is the only one kept for
    // unbind.
    view = Utils.findRequiredView(source, R.id.btn_thunder_setting, "method 'onClick'");
    btnThunderSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_download_path, "method 'onClick'");
    rlDownloadPathView = view;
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
    ThunderDownloadInfoSettingFragment target = this.target;
    // Throws on a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment must not use these views, because the fields read null.
    target.tvDownloadPath = null;
    target.mEdSpeed = null;
    target.mEdSpace = null;
    target.ivSpeedPlus = null;
    target.ivSpeedMinus = null;
    target.ivSpacePlus = null;
    target.ivSpaceMinus = null;

    // The listeners are removed so the views stop holding the fragment.
    ivSpeedPlusView.setOnClickListener(null);
    ivSpeedPlusView = null;
    ivSpeedMinusView.setOnClickListener(null);
    ivSpeedMinusView = null;
    ivSpacePlusView.setOnClickListener(null);
    ivSpacePlusView = null;
    ivSpaceMinusView.setOnClickListener(null);
    ivSpaceMinusView = null;
    btnThunderSettingView.setOnClickListener(null);
    btnThunderSettingView = null;
    rlDownloadPathView.setOnClickListener(null);
    rlDownloadPathView = null;
  }
}
