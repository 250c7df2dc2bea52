/*
 * A Builder collects a title and option rows in one white vertical list, then create() puts that
 * list above a separate Cancel row with a gap between them and wraps both in the dialog. Click
 * handlers on the options and on Cancel dismiss through mDialog, which is set only in create(), so
 * the sheet must be built with create() before any row is tapped.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenribex.airdiskhdd.R;

/**
 * Action sheet at the bottom of the screen: an optional title, one row per option and a Cancel
 * row. Tapping an option closes the sheet and runs the option's listener.
 */
public class IosBottomDialog extends ButtomDialogView {

    /**
     * The constructor is private, so the sheet can only be made through Builder.create().
     */
    private IosBottomDialog(Context context, View view) {
        super(context, view, true, true);
    }

    public interface OnOptionClickListener {
        void onOptionClick();
    }

    public static class Builder {
        private final Context mContext;
        private final LinearLayout mOptions;
        /**
         * Assigned in create() and read by every row's click handler.
         */
        private IosBottomDialog mDialog;

        public Builder(Context context) {
            mContext = context;
            mOptions = new LinearLayout(context);
            mOptions.setOrientation(LinearLayout.VERTICAL);
            mOptions.setBackgroundColor(0xFFFFFFFF);
        }

        /**
         * Inserting at index 0 keeps the title on top even when options were added first. The
         * title uses 13 sp text, smaller than the 17 sp option rows.
         */
        public Builder setTitle(String title, int color) {
            TextView tv = row(title);
            tv.setTextSize(13);
            tv.setTextColor(color);
            mOptions.addView(tv, 0);
            return this;
        }

        /**
         * A ColorStateList lets the row's text color change with its state, such as when it is
         * pressed.
         */
        public Builder addOption(String option, ColorStateList color, OnOptionClickListener listener) {
            TextView tv = row(option);
            tv.setTextColor(color);
            tv.setOnClickListener(v -> {
                // The sheet is dismissed before the listener runs, and a null listener makes the
                // row simply close the sheet.
                mDialog.dismiss();
                if (listener != null) {
                    listener.onOptionClick();
                }
            });
            mOptions.addView(tv);
            return this;
        }

        public IosBottomDialog create() {
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(mOptions);
            // The Cancel row only dismisses the sheet and runs no callback.
            TextView cancel = row(mContext.getString(R.string.DM_SetUI_Cancel));
            cancel.setBackgroundColor(0xFFFFFFFF);
            cancel.setOnClickListener(v -> mDialog.dismiss());
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The 8 dp top margin leaves a gap
            // between the options and Cancel.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.topMargin = (int) (8 * mContext.getResources().getDisplayMetrics().density);
            root.addView(cancel, lp);
            mDialog = new IosBottomDialog(mContext, root);
            return mDialog;
        }

        private TextView row(String text) {
            // Padding is 14 dp on every side, so a density of 3.0 gives 42 px, and the text is 17
            // sp.
            int pad = (int) (14 * mContext.getResources().getDisplayMetrics().density);
            TextView tv = new TextView(mContext);
            tv.setText(text);
            tv.setTextSize(17);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(pad, pad, pad, pad);
            return tv;
        }
    }
}
