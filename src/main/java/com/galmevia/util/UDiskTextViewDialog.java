package com.galmevia.util;

import android.content.Context;

/**
 * The update module's name for the app's text dialog.
 */
public class UDiskTextViewDialog extends com.zenribex.airdiskhdd.view.UDiskTextViewDialog {
    public UDiskTextViewDialog(Context context, int buttonType) {
        super(context, buttonType);
    }
}
