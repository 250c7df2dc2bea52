/*
 * Connects an ErrorTypeListAdapter.ItemViewContent holder to its row layout. The constructor finds
 * the container, text and select views in the given row by id and stores them in the holder's
 * fields. unbind clears those fields again. findRequiredViewAsType throws if a view is missing or
 * has the wrong type, naming the field in the message.
 */
package com.zenribex.airdiskhdd.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class ErrorTypeListAdapter$ItemViewContent_ViewBinding implements Unbinder {
  private ErrorTypeListAdapter.ItemViewContent target;

  @UiThread
  public ErrorTypeListAdapter$ItemViewContent_ViewBinding(ErrorTypeListAdapter.ItemViewContent target,
      View source) {
    this.target = target;

    target.rlErrorContainer = Utils.findRequiredViewAsType(source, R.id.rl_item_error_container, "field 'rlErrorContainer'", RelativeLayout.class);
    target.tvErrorContent = Utils.findRequiredViewAsType(source, R.id.tv_item_error_content, "field 'tvErrorContent'", TextView.class);
    target.ivErrorSelect = Utils.findRequiredViewAsType(source, R.id.cb_item_error_select, "field 'ivErrorSelect'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ErrorTypeListAdapter.ItemViewContent target = this.target;
    // target is nulled before the fields are cleared, so a second unbind finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlErrorContainer = null;
    target.tvErrorContent = null;
    target.ivErrorSelect = null;
  }
}
