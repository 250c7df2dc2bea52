/*
 * Binds the share-create fragment's five title and device views by id, and routes clicks on the
 * back layout and the create-link button to its onClick through debouncing listeners; unbind
 * undoes all of it and may run only once.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class ShareAirDiskCreateFragment_ViewBinding implements Unbinder {
  private ShareAirDiskCreateFragment target;

  private View layoutBackView;

  private View btnCreateLinkView;

  @UiThread
  public ShareAirDiskCreateFragment_ViewBinding(final ShareAirDiskCreateFragment target,
      View source) {
    this.target = target;

    // Required lookups fail at bind time if the layout lacks the id or the view has another type.
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    // One lookup serves both the field and the click listener; the view is also kept so unbind can
    // remove the listener.
    View view = Utils.findRequiredView(source, R.id.layout_back, "field 'layout_back' and method 'onClick'");
    target.layout_back = Utils.castView(view, R.id.layout_back, "field 'layout_back'", FrameLayout.class);
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    target.tv_device_name = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tv_device_name'", TextView.class);
    target.tv_device_model = Utils.findRequiredViewAsType(source, R.id.tv_device_model, "field 'tv_device_model'", TextView.class);
    // The create-link button has no field on the fragment, so btnCreateLinkView is its only
    // reference here.
    view = Utils.findRequiredView(source, R.id.btn_create_link, "method 'onClick'");
    btnCreateLinkView = view;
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
    ShareAirDiskCreateFragment target = this.target;
    // A second unbind throws instead of clearing views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar_title = null;
    target.layout_back = null;
    target.titlebar_left = null;
    target.tv_device_name = null;
    target.tv_device_model = null;

    // Removing the listeners drops the anonymous listeners' hold on the fragment.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
    btnCreateLinkView.setOnClickListener(null);
    btnCreateLinkView = null;
  }
}
