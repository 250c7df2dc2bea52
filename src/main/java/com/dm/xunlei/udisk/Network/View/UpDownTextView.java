/*
 * The vertical layout holds two TextViews built in code, a 15 sp title above a 13 sp summary. The
 * setters only change their text, so both lines stay in the layout even when a value is empty.
 */
package com.dm.xunlei.udisk.Network.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title with its value on the line below, e.g. "Security" over "WPA2 PSK".
 */
public class UpDownTextView extends LinearLayout {
    private final TextView mTitle;
    private final TextView mSummary;

    /**
     * No other constructor is declared, so building it in code needs an AttributeSet or null.
     */
    public UpDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mTitle.setTextSize(15);
        mTitle.setTextColor(0xFF333333);
        mSummary = new TextView(context);
        mSummary.setTextSize(13);
        mSummary.setTextColor(0xFF888888);
        addView(mTitle);
        addView(mSummary);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSummary(String summary) {
        mSummary.setText(summary);
    }
}
