package com.zenribex.airdiskhdd.view;

import android.content.Context;

/**
 * A MessageDialog with only the left button.
 */
public class OneButtonDialog extends MessageDialog {
    public OneButtonDialog(Context context) {
        super(context, TYPE_ONE_BUTTON);
    }
}
