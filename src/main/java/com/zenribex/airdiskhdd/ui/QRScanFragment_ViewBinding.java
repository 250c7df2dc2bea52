/*
 * Connects QRScanFragment's annotated fields and its click handler to views in an inflated layout.
 * The constructor looks up each required view by id and casts it to the field's type. For the four
 * clickable ids it also installs a debouncing listener that forwards to target.onClick and keeps
 * the view in a field. unbind clears the fragment's fields, removes those listeners and drops its
 * own references. A second unbind throws IllegalStateException.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.zenribex.airdiskhdd.R;

public class QRScanFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared in unbind, where a null value marks bindings that are
   * already cleared.
   */
  private QRScanFragment target;

  /**
   * The four view fields keep the clickable views so unbind can detach their listeners.
   */
  private View view2131296726;

  private View view2131297325;

  private View view2131296393;

  private View view2131297126;

  @UiThread
  public QRScanFragment_ViewBinding(final QRScanFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // description string names the field in that error.
    target.mQRCodeView = Utils.findRequiredViewAsType(source, R.id.zxingview, "field 'mQRCodeView'", QRCodeView.class);
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    // Fetched as a plain View first because the same view is both cast into the field and given a
    // click listener.
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layout_back' and method 'onClick'");
    target.layout_back = Utils.castView(view, R.id.layout_back, "field 'layout_back'", FrameLayout.class);
    view2131296726 = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a quick double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.text_selectall, "field 'text_selectall' and method 'onClick'");
    target.text_selectall = Utils.castView(view, R.id.text_selectall, "field 'text_selectall'", TextView.class);
    view2131297126 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_manual_input_bc, "field 'btn_manual_input_bc' and method 'onClick'");
    target.btn_manual_input_bc = Utils.castView(view, R.id.btn_manual_input_bc, "field 'btn_manual_input_bc'", TextView.class);
    view2131296393 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_where_my_bccode, "field 'tv_where_my_bccode' and method 'onClick'");
    target.tv_where_my_bccode = Utils.castView(view, R.id.tv_where_my_bccode, "field 'tv_where_my_bccode'", TextView.class);
    view2131297325 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.llyt_manual_imput_bc = Utils.findRequiredViewAsType(source, R.id.llyt_manual_imput_bc, "field 'llyt_manual_imput_bc'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read and nulled first, so the cleanup below runs only once.
    QRScanFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQRCodeView = null;
    target.titlebar_title = null;
    target.layout_back = null;
    target.titlebar_left = null;
    target.text_selectall = null;
    target.btn_manual_input_bc = null;
    target.tv_where_my_bccode = null;
    target.llyt_manual_imput_bc = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // listener classes.
    view2131296726.setOnClickListener(null);
    view2131296726 = null;
    view2131297126.setOnClickListener(null);
    view2131297126 = null;
    view2131296393.setOnClickListener(null);
    view2131296393 = null;
    view2131297325.setOnClickListener(null);
    view2131297325 = null;
  }
}
