/*
 * Binds the disk-list screen's title bar, recycler view, loading bar and empty layout to the
 * activity's fields, and routes the back layout's click to onClick. unbind clears all of these
 * again. Each lookup is required, so a missing id or a view of the wrong type throws at bind time
 * with a message naming the field.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.view.EmptyRecyclerView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class CheckDiskActivity_ViewBinding implements Unbinder {
  private CheckDiskActivity target;

  /**
   * Held only so that unbind can detach the back click listener.
   */
  private View view2131296726;

  @UiThread
  public CheckDiskActivity_ViewBinding(CheckDiskActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CheckDiskActivity_ViewBinding(final CheckDiskActivity target, View source) {
    this.target = target;

    View view;
    target.titlebarLeft = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebarLeft'", ImageView.class);
    target.titlebarTitle = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebarTitle'", TextView.class);
    target.rvCheckDiskList = Utils.findRequiredViewAsType(source, R.id.rv_check_disk_list, "field 'rvCheckDiskList'", EmptyRecyclerView.class);
    target.mpbLoading = Utils.findRequiredViewAsType(source, R.id.mpb_loading, "field 'mpbLoading'", MaterialProgressBar.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyRl, "field 'mEmptyLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
    view2131296726 = view;
    // Debouncing drops repeat clicks that arrive before the current click has been handled, so a
    // fast double tap on back reaches onClick once.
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
    CheckDiskActivity target = this.target;
    // A second unbind fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titlebarLeft = null;
    target.titlebarTitle = null;
    target.rvCheckDiskList = null;
    target.mpbLoading = null;
    target.mEmptyLayout = null;

    view2131296726.setOnClickListener(null);
    view2131296726 = null;
  }
}
