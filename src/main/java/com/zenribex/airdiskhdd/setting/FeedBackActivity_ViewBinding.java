/*
 * Binds FeedBackActivity's view fields, including both feedback containers and the WebView, and
 * wires the back area to the activity's onClick through a debounced listener. unbind nulls every
 * field, detaches the listener and throws if called twice.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class FeedBackActivity_ViewBinding implements Unbinder {
    private FeedBackActivity target;

    private View layoutBackView;

    @UiThread
    public FeedBackActivity_ViewBinding(FeedBackActivity target) {
        // Searches from the window's decor view, so the activity's content must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FeedBackActivity_ViewBinding(final FeedBackActivity target, View source) {
        this.target = target;

        target.llyt_feed_back_en = Utils.findRequiredViewAsType(source, R.id.llyt_feed_back_en, "field 'llyt_feed_back_en'", LinearLayout.class);
        target.wv_feedback = Utils.findRequiredViewAsType(source, R.id.wv_feedback, "field 'wv_feedback'", WebView.class);
        target.flyt_feed_back_zh = Utils.findRequiredViewAsType(source, R.id.flyt_feed_back_zh, "field 'flyt_feed_back_zh'", FrameLayout.class);

        // The back area is needed both as a field and as a click source, so it is looked up once
        // and then cast. castView throws if that view is not a FrameLayout.
        View view = Utils.findRequiredView(source, R.id.layout_back, "field 'layout_back' and method 'onClick'");
        target.layout_back = Utils.castView(view, R.id.layout_back, "field 'layout_back'", FrameLayout.class);
        layoutBackView = view;
        // The debounced listener drops taps that fail its debounce check, so rapid repeated taps
        // reach onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
        target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FeedBackActivity target = this.target;
        // target is cleared on the first call, so a second unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llyt_feed_back_en = null;
        target.wv_feedback = null;
        target.flyt_feed_back_zh = null;
        target.layout_back = null;
        target.titlebar_title = null;
        target.titlebar_left = null;

        // Detaching the listener removes the anonymous listener's reference to the former
        // activity.
        layoutBackView.setOnClickListener(null);
        layoutBackView = null;
    }
}
