/*
 * ButterKnife binding for ErrorSendActivity. It fills the activity's @BindView fields from a view
 * tree and sends Send-button clicks to click() through a debouncing listener. unbind() sets those
 * fields to null again and detaches the listener.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class ErrorSendActivity_ViewBinding implements Unbinder {
  private ErrorSendActivity target;

  /**
   * Keeps the Send button so unbind() can remove its click listener.
   */
  private View view2131296389;

  @UiThread
  public ErrorSendActivity_ViewBinding(ErrorSendActivity target) {
    // Binds against the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ErrorSendActivity_ViewBinding(final ErrorSendActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired calls throw when the id is missing or has the wrong type, naming the field
    // in the message.
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recyclerview_error_type, "field 'mRecycleView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_error_send, "field 'btnErrorSend' and method 'click'");
    target.btnErrorSend = Utils.castView(view, R.id.btn_error_send, "field 'btnErrorSend'", Button.class);
    view2131296389 = view;
    // DebouncingOnClickListener drops rapid repeated clicks before they reach click().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.etOtherError = Utils.findRequiredViewAsType(source, R.id.et_other_error_describe, "field 'etOtherError'", EditText.class);
    target.etConcatInfo = Utils.findRequiredViewAsType(source, R.id.et_concat_info, "field 'etConcatInfo'", EditText.class);
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ErrorSendActivity target = this.target;
    // Unbinding a second time throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycleView = null;
    target.btnErrorSend = null;
    target.etOtherError = null;
    target.etConcatInfo = null;
    target.titlebar_left = null;

    view2131296389.setOnClickListener(null);
    view2131296389 = null;
  }
}
