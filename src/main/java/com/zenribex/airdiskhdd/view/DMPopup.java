package com.zenribex.airdiskhdd.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Popup holding one content view, shown next to an anchor: above it when the anchor sits in the
 * lower half of the window, below it otherwise. Type 1 aligns it to the window's right edge.
 */
public class DMPopup extends PopupWindow {
    private final FrameLayout mContainer;
    private final int mType;

    public DMPopup(Activity activity, int type) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mType = type;
        mContainer = new FrameLayout(activity);
        setContentView(mContainer);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void addView(View view) {
        mContainer.addView(view);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.width > 0) {
            setWidth(lp.width);
        }
    }

    public void show(View anchor) {
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        View root = anchor.getRootView();
        mContainer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int gravity = Gravity.TOP | (mType == 1 ? Gravity.RIGHT : Gravity.LEFT);
        int x = mType == 1 ? 0 : loc[0];
        if (loc[1] > root.getHeight() / 2) {
            showAtLocation(anchor, gravity, x, loc[1] - mContainer.getMeasuredHeight());
        } else {
            showAtLocation(anchor, gravity, x, loc[1] + anchor.getHeight());
        }
    }
}
