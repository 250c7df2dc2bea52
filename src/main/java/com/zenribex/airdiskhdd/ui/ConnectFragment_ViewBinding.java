/*
 * Binds a connect fragment's views to its fields and wires eight clickable views to the fragment's
 * single onClick. The constructor fills eighteen fragment fields and attaches a debouncing
 * listener to each clickable view. It also keeps those eight views in this object's own fields.
 * unbind nulls the fragment's fields, detaches each listener and forgets the views. It relies on
 * the constructor having set every one of them, and it may run only once.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.view.CommonWarningTip;

public class ConnectFragment_ViewBinding implements Unbinder {
  private ConnectFragment target;

  /**
   * Clickable views are held here, apart from the fragment's fields, so unbind can remove their
   * listeners. That includes btn_rescan_device and btn_scan_qr, which have no fragment field at
   * all.
   */
  private View btnCancleView;
  private View layoutBackView;
  private View ivTitleScanView;
  private View layoutRefreshScanView;
  private View btnQrScanEnterView;
  private View ivTroubleshootingView;
  private View btnRescanDeviceView;
  private View btnScanQrView;

  /**
   * No constructor here picks the root itself; the caller passes the view tree to search.
   */
  @UiThread
  public ConnectFragment_ViewBinding(final ConnectFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: it holds the raw View so the same object can be cast into a
    // field and also given a listener.
    View view;
    target.layout_noDevice = Utils.findRequiredViewAsType(source, R.id.nodevice, "field 'layout_noDevice'", LinearLayout.class);
    target.img_guide = Utils.findRequiredViewAsType(source, R.id.img_guide, "field 'img_guide'", ImageView.class);
    // The lookup is untyped first because the listener needs only a View. castView then checks the
    // class for the field and throws with the given description if it does not match.
    view = Utils.findRequiredView(source, R.id.btn_cancle, "field 'btn_cancle' and method 'onClick'");
    target.btn_cancle = Utils.castView(view, R.id.btn_cancle, "field 'btn_cancle'", Button.class);
    btnCancleView = view;
    // DebouncingOnClickListener drops quick repeat clicks, so a double tap does not run onClick
    // twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every bound click reaches the same target.onClick with the clicked view as its argument.
        // That method must therefore tell the eight sources apart, for example by view id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'layout_back' and method 'onClick'");
    target.layout_back = Utils.castView(view, R.id.layout_back, "field 'layout_back'", FrameLayout.class);
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.backButton = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'backButton'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_titlebar_scan, "field 'ivTitleScan' and method 'onClick'");
    target.ivTitleScan = Utils.castView(view, R.id.iv_titlebar_scan, "field 'ivTitleScan'", TextView.class);
    ivTitleScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.layoutNormal = Utils.findRequiredViewAsType(source, R.id.layout_normal, "field 'layoutNormal'", RelativeLayout.class);
    target.layoutTitleMore = Utils.findRequiredViewAsType(source, R.id.layout_title_more, "field 'layoutTitleMore'", RelativeLayout.class);
    target.layoutSearch = Utils.findRequiredViewAsType(source, R.id.layout_search, "field 'layoutSearch'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_refresh_scan, "field 'layoutRefreshScan' and method 'onClick'");
    target.layoutRefreshScan = Utils.castView(view, R.id.layout_refresh_scan, "field 'layoutRefreshScan'", RelativeLayout.class);
    layoutRefreshScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    target.pb_scaning = Utils.findRequiredViewAsType(source, R.id.pb_scaning, "field 'pb_scaning'", ProgressBar.class);
    target.tv_select_device = Utils.findRequiredViewAsType(source, R.id.tv_select_device, "field 'tv_select_device'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_qr_scan_enter, "field 'btn_qr_scan_enter' and method 'onClick'");
    target.btn_qr_scan_enter = Utils.castView(view, R.id.btn_qr_scan_enter, "field 'btn_qr_scan_enter'", Button.class);
    btnQrScanEnterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The field name and the id differ here: the view is found by lv_content, and the name plays
    // no part in the lookup.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.lv_content, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_troubleshooting, "field 'iv_troubleshooting' and method 'onClick'");
    target.iv_troubleshooting = Utils.castView(view, R.id.iv_troubleshooting, "field 'iv_troubleshooting'", ImageView.class);
    ivTroubleshootingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.warningTip = Utils.findRequiredViewAsType(source, R.id.layout_warning, "field 'warningTip'", CommonWarningTip.class);
    target.ivErrorSend = Utils.findRequiredViewAsType(source, R.id.iv_error_send, "field 'ivErrorSend'", ImageView.class);
    // Bound for clicks only. No fragment field is set, so after this the view is reachable only
    // through btnRescanDeviceView.
    view = Utils.findRequiredView(source, R.id.btn_rescan_device, "method 'onClick'");
    btnRescanDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_scan_qr, "method 'onClick'");
    btnScanQrView = view;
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
    ConnectFragment target = this.target;
    // The first unbind nulls target, so any later call fails here rather than clearing things
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references to views from this layout, so the fragment no longer holds
    // them after unbinding.
    target.layout_noDevice = null;
    target.img_guide = null;
    target.btn_cancle = null;
    target.layout_back = null;
    target.backButton = null;
    target.ivTitleScan = null;
    target.layoutNormal = null;
    target.layoutTitleMore = null;
    target.layoutSearch = null;
    target.layoutRefreshScan = null;
    target.titlebar_title = null;
    target.pb_scaning = null;
    target.tv_select_device = null;
    target.btn_qr_scan_enter = null;
    target.recyclerView = null;
    target.iv_troubleshooting = null;
    target.warningTip = null;
    target.ivErrorSend = null;

    // Each anonymous listener captures target, so detaching it stops a view that outlives the
    // binding from keeping the fragment reachable. The null checks are skipped because the
    // constructor either set all eight views or threw before this object existed.
    btnCancleView.setOnClickListener(null);
    btnCancleView = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    ivTitleScanView.setOnClickListener(null);
    ivTitleScanView = null;
    layoutRefreshScanView.setOnClickListener(null);
    layoutRefreshScanView = null;
    btnQrScanEnterView.setOnClickListener(null);
    btnQrScanEnterView = null;
    ivTroubleshootingView.setOnClickListener(null);
    ivTroubleshootingView = null;
    btnRescanDeviceView.setOnClickListener(null);
    btnRescanDeviceView = null;
    btnScanQrView.setOnClickListener(null);
    btnScanQrView = null;
  }
}
