/*
 * Connects an ErrorTypeListAdapter.ItemViewHeader holder to its row. The constructor looks up the
 * header text view by id and stores it in the holder, throwing if it is absent or not a TextView.
 * unbind clears the field and throws if called twice.
 */
package com.zenribex.airdiskhdd.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class ErrorTypeListAdapter$ItemViewHeader_ViewBinding implements Unbinder {
  private ErrorTypeListAdapter.ItemViewHeader target;

  @UiThread
  public ErrorTypeListAdapter$ItemViewHeader_ViewBinding(ErrorTypeListAdapter.ItemViewHeader target,
      View source) {
    this.target = target;

    target.tvErrorHeader = Utils.findRequiredViewAsType(source, R.id.tv_item_error_header, "field 'tvErrorHeader'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ErrorTypeListAdapter.ItemViewHeader target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvErrorHeader = null;
  }
}
