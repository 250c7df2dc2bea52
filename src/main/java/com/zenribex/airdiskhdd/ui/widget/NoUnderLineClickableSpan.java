package com.zenribex.airdiskhdd.ui.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A link span drawn in the link colour but without the underline.
 */
public abstract class NoUnderLineClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
