/*
 * Connects a ThunderSettingFragment to its inflated layout. The constructor looks up three views
 * and stores them in the fragment's fields. It also wires three clickable views to the fragment's
 * onClick through debounced listeners. unbind undoes all of it, and a second unbind throws because
 * the first one clears target.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dm.xunlei.udisk.Network.View.SwitchButton;
import com.zenribex.airdiskhdd.R;

public class ThunderSettingFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null here means the bindings were already
   * released.
   */
  private ThunderSettingFragment target;

  /**
   * Kept only so that unbind can detach the click listeners set on these views.
   */
  private View tvThunderAgreementView;
  private View tvThunderPrivacyView;
  private View rlDownloadInfoSetView;

  @UiThread
  public ThunderSettingFragment_ViewBinding(final ThunderSettingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.mIbToogle = Utils.findRequiredViewAsType(source, R.id.thunder_ib_toogle, "field 'mIbToogle'", SwitchButton.class);
    target.tvSettingInfo = Utils.findRequiredViewAsType(source, R.id.tv_setting_info, "field 'tvSettingInfo'", TextView.class);
    target.llLoadingView = Utils.findRequiredViewAsType(source, R.id.ll_thunder_setting_loading, "field 'llLoadingView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_thunder_agreement, "method 'onClick'");
    tvThunderAgreementView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_thunder_privacy, "method 'onClick'");
    tvThunderPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_download_info_set, "method 'onClick'");
    rlDownloadInfoSetView = view;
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
    // Reads target into a local before clearing the field, so the fragment's fields below can
    // still be nulled through it.
    ThunderSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIbToogle = null;
    target.tvSettingInfo = null;
    target.llLoadingView = null;

    // Removes each listener before dropping the reference, so these views no longer call into the
    // fragment.
    tvThunderAgreementView.setOnClickListener(null);
    tvThunderAgreementView = null;
    tvThunderPrivacyView.setOnClickListener(null);
    tvThunderPrivacyView = null;
    rlDownloadInfoSetView.setOnClickListener(null);
    rlDownloadInfoSetView = null;
  }
}
