/*
 * Binds the Thunder settings activity's back layout, title icon and title text, and sends
 * back-layout clicks to its onClick through a debouncing listener; unbind clears them and may run
 * only once.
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

public class ThunderDownloadSettingActivity_ViewBinding implements Unbinder {
  private ThunderDownloadSettingActivity target;

  private View layoutBackView;

  @UiThread
  public ThunderDownloadSettingActivity_ViewBinding(ThunderDownloadSettingActivity target) {
    // The one-argument form searches the whole window by using its decor view as the root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ThunderDownloadSettingActivity_ViewBinding(final ThunderDownloadSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // A single lookup fills the field and receives the listener, and the view is kept so unbind
    // can detach it.
    view = Utils.findRequiredView(source, R.id.layout_back, "field 'mBackLayout' and method 'onClick'");
    target.mBackLayout = Utils.castView(view, R.id.layout_back, "field 'mBackLayout'", FrameLayout.class);
    layoutBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mTitleBarLeft = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'mTitleBarLeft'", ImageView.class);
    target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThunderDownloadSettingActivity target = this.target;
    // Calling unbind twice throws rather than touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackLayout = null;
    target.mTitleBarLeft = null;
    target.titlebar_title = null;

    // Detaching the listener drops the anonymous listener's reference to the activity.
    layoutBackView.setOnClickListener(null);
    layoutBackView = null;
  }
}
