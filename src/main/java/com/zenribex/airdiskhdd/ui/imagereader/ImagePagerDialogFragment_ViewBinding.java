/*
 * Binds the views of an ImagePagerDialogFragment to its fields and releases them again, in
 * ButterKnife's Unbinder style. The constructor looks up each view by id inside the given source
 * view and assigns it to the target, with a type check wherever a concrete view class is needed.
 * unbind clears every one of those fields and drops the target reference, so each binding can be
 * unbound only once.
 */
package com.zenribex.airdiskhdd.ui.imagereader;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class ImagePagerDialogFragment_ViewBinding implements Unbinder {
  private ImagePagerDialogFragment target;

  @UiThread
  public ImagePagerDialogFragment_ViewBinding(ImagePagerDialogFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing from source, so the inflated layout must contain
    // every one of these ids.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.tvImageCount = Utils.findRequiredViewAsType(source, R.id.tvImageCount, "field 'tvImageCount'", TextView.class);
    target.tvImageName = Utils.findRequiredViewAsType(source, R.id.tvImageName, "field 'tvImageName'", TextView.class);
    target.rlImageInfoBar = Utils.findRequiredView(source, R.id.rlImageInfoBar, "field 'rlImageInfoBar'");
    target.llyt_image_bottom_bar = Utils.findRequiredView(source, R.id.llyt_image_bottom_bar, "field 'llyt_image_bottom_bar'");
    target.iv_copy = Utils.findRequiredViewAsType(source, R.id.iv_copy, "field 'iv_copy'", ImageView.class);
    target.iv_share = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'iv_share'", ImageView.class);
    target.iv_delete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'iv_delete'", ImageView.class);
    target.topView = Utils.findRequiredView(source, R.id.top_view, "field 'topView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ImagePagerDialogFragment target = this.target;
    // A second unbind finds target already null and fails loudly instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so even a partly finished unbind
    // counts as done.
    this.target = null;

    target.ivBack = null;
    target.tvImageCount = null;
    target.tvImageName = null;
    target.rlImageInfoBar = null;
    target.llyt_image_bottom_bar = null;
    target.iv_copy = null;
    target.iv_share = null;
    target.iv_delete = null;
    target.topView = null;
  }
}
