/*
 * Binds QRManulInputFragment's annotated fields to views found under the given root, and routes
 * clicks on the next button and the back layout to its onClick through debouncing listeners.
 * unbind reverses this: it nulls the fields, detaches both listeners, and throws if called a
 * second time. Both click views are kept in fields so their listeners can be cleared later.
 */
package com.zenribex.airdiskhdd.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.view.passwordview.GridPasswordView;

public class QRManulInputFragment_ViewBinding implements Unbinder {
    private QRManulInputFragment target;

    /**
     * Click views held only so unbind can remove their listeners.
     */
    private View view2131296875;
    private View view2131296726;

    @UiThread
    public QRManulInputFragment_ViewBinding(final QRManulInputFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the view is missing from the layout; the description string appears in that
        // error message.
        view = Utils.findRequiredView(source, R.id.next_step, "field 'next_step' and method 'onClick'");
        target.next_step = Utils.castView(view, R.id.next_step, "field 'next_step'", Button.class);
        view2131296875 = view;
        // The debouncing listener ignores rapid repeat clicks, so a double tap does not launch the
        // next screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.titlebar_title = Utils.findRequiredViewAsType(source, R.id.titlebar_title, "field 'titlebar_title'", TextView.class);
        target.titlebar_left = Utils.findRequiredViewAsType(source, R.id.titlebar_left, "field 'titlebar_left'", ImageView.class);
        target.pswView = Utils.findRequiredViewAsType(source, R.id.pswView, "field 'pswView'", GridPasswordView.class);
        target.llyt_error_tips = Utils.findRequiredViewAsType(source, R.id.llyt_error_tips, "field 'llyt_error_tips'", LinearLayout.class);
        // The back layout has no field; it is looked up only to attach its click handler.
        view = Utils.findRequiredView(source, R.id.layout_back, "method 'onClick'");
        view2131296726 = view;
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
        // Clearing target before anything else makes a second unbind call hit the null check and
        // throw.
        QRManulInputFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.next_step = null;
        target.titlebar_title = null;
        target.titlebar_left = null;
        target.pswView = null;
        target.llyt_error_tips = null;

        // Removing the listeners drops their references to the fragment, so the fragment is not
        // kept alive through these views.
        view2131296875.setOnClickListener(null);
        view2131296875 = null;
        view2131296726.setOnClickListener(null);
        view2131296726 = null;
    }
}
