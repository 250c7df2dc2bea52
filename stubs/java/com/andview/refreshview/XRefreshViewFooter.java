// Stand-in for XRefreshView's footer view: one line of load-more state text.
package com.andview.refreshview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Only one line of text; the library's footer also shows a progress indicator while loading.
 */
public class XRefreshViewFooter extends LinearLayout {
    private final TextView text;

    public XRefreshViewFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        text = new TextView(context);
        addView(text);
        setVisibility(GONE);
    }

    void show(String state) {
        if (state == null) {
            setVisibility(GONE);
        } else {
            text.setText(state);
            setVisibility(VISIBLE);
        }
    }
}
