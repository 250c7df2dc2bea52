/*
 * Shows a folder path as a horizontally scrolling row of tappable text items, with the root name
 * first and then each folder. setFoder clears the row, rebuilds it from the given names and then
 * scrolls to the right end so the deepest folder stays in view. Each item's click handler passes
 * its index to whatever listener is set at the moment of the click, so the listener can be set
 * before or after the row is built.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Breadcrumb of a folder path: the root name, then each folder, separated by "›". Tapping the
 * root reports -1, tapping folder i reports i.
 */
public class FolderSelector extends FrameLayout {

    public interface ItemOnClickListener {
        void onClick(int idx);
    }

    private final HorizontalScrollView mScroll;
    private final LinearLayout mItems;
    private ItemOnClickListener mListener;

    public FolderSelector(Context context) {
        this(context, null);
    }

    public FolderSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroll = new HorizontalScrollView(context);
        mScroll.setHorizontalScrollBarEnabled(false);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.HORIZONTAL);
        mItems.setGravity(Gravity.CENTER_VERTICAL);
        // mItems wraps its content width so the row can grow wider than this view and scroll, and
        // it fills the height so CENTER_VERTICAL can center the items.
        mScroll.addView(mItems, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * This overloads View.setOnClickListener with a different parameter type, so it sets the item
     * listener and not a click handler for the whole view.
     */
    public void setOnClickListener(ItemOnClickListener listener) {
        mListener = listener;
    }

    public void setFoder(String rootName, String[] folders) {
        // Clearing first makes each call replace the old path instead of appending to it.
        mItems.removeAllViews();
        // The root counts as the last item only when there are no folders. For example, folders
        // {"a","b"} give root -1, "a" 0 and "b" 1, and only "b" gets the last-item color.
        addItem(rootName, -1, folders == null || folders.length == 0);
        for (int i = 0; folders != null && i < folders.length; i++) {
            addItem(folders[i], i, i == folders.length - 1);
        }
        // The scroll is posted so that it runs after the new items are laid out and the full row
        // width is known.
        mScroll.post(() -> mScroll.fullScroll(FOCUS_RIGHT));
    }

    private void addItem(String name, int idx, boolean last) {
        TextView item = new TextView(getContext());
        item.setText(idx == -1 ? name : "  \u203A  " + name);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        item.setTextColor(last ? 0xFF333333 : 0xFF2E7D32);
        // Ten dp converted to pixels and truncated, so a density of 2.0 gives 20 px.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        // Only the root gets left padding; the other items already start with the spaces around
        // the separator.
        item.setPadding(idx == -1 ? pad : 0, pad, 0, pad);
        // Each item's lambda captures its own idx but reads mListener at click time, so a null
        // listener makes the tap do nothing.
        item.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClick(idx);
            }
        });
        mItems.addView(item);
    }
}
