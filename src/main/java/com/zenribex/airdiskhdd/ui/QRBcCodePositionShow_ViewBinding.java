/*
 * View binding for QRBcCodePositionShow. The constructor finds the required views in source and
 * stores them in the target's fields. It routes clicks on the four label rows and on the back
 * layout to target.onClick through debouncing listeners. unbind clears those fields and listeners
 * and may run only once; a second call throws IllegalStateException.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class QRBcCodePositionShow_ViewBinding implements Unbinder {
  private QRBcCodePositionShow target;

  /**
   * Kept so unbind can detach the listeners; layoutBackView is the only reference to the back
   * layout, since the target has no field for it.
   */
  private View llytLabelQ1View;
  private View llytLabelQ3sView;
  private View llytLabelQ3cView;
  private View llytLabelT2View;
  private View layoutBackView;

  @UiThread
  public QRBcCodePositionShow_ViewBinding(final QRBcCodePositionShow target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // given class; the quoted string names the field in that error.
    target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    // A view that has both a field and a click handler is found once as a plain View and then
    // cast, so the same instance gets the listener and is kept for unbind.
    view = Utils.findRequiredView(source, R.id.llyt_label_q1, "field 'llyt_label_q1' and method 'onClick'");
    target.llyt_label_q1 = Utils.castView(view, R.id.llyt_label_q1, "field 'llyt_label_q1'", LinearLayout.class);
    llytLabelQ1View = view;
    // DebouncingOnClickListener drops further clicks until a re-enable posted to the main thread
    // has run, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llyt_label_q3s, "field 'llyt_label_q3s' and method 'onClick'");
    target.llyt_label_q3s = Utils.castView(view, R.id.llyt_label_q3s, "field 'llyt_label_q3s'", LinearLayout.class);
    llytLabelQ3sView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llyt_label_q3c, "field 'llyt_label_q3c' and method 'onClick'");
    target.llyt_label_q3c = Utils.castView(view, R.id.llyt_label_q3c, "field 'llyt_label_q3c'", LinearLayout.class);
    llytLabelQ3cView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llyt_label_t2, "field 'llyt_label_t2' and method 'onClick'");
    target.llyt_label_t2 = Utils.castView(view, R.id.llyt_label_t2, "field 'llyt_label_t2'", LinearLayout.class);
    llytLabelT2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The back layout is bound for its click only; no target field receives it.
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    layoutBackView = view;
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
    QRBcCodePositionShow target = this.target;
    // Clearing target first makes unbind one-shot; the local copy is then used to null the
    // target's fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebar_left = null;
    target.titlebar_title = null;
    target.pager = null;
    target.llyt_label_q1 = null;
    target.llyt_label_q3s = null;
    target.llyt_label_q3c = null;
    target.llyt_label_t2 = null;

    // Listeners are removed so the views no longer hold anonymous listeners that reference the
    // target.
    llytLabelQ1View.setOnClickListener(null);
    llytLabelQ1View = null;
    llytLabelQ3sView.setOnClickListener(null);
    llytLabelQ3sView = null;
    llytLabelQ3cView.setOnClickListener(null);
    llytLabelQ3cView = null;
    llytLabelT2View.setOnClickListener(null);
    llytLabelT2View = null;
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
