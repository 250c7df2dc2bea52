package com.dm.NetWork.android.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ViewUtils {

    /**
     * Inflates the layout without a parent, so the caller decides where it goes.
     */
    public static View getLayoutFromRes(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
