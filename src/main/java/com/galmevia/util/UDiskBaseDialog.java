package com.galmevia.util;

import android.content.Context;

/**
 * The update module's name for the app's dialog frame.
 */
public class UDiskBaseDialog extends com.zenribex.airdiskhdd.view.UDiskBaseDialog {
    public UDiskBaseDialog(Context context) {
        super(context);
    }
}
