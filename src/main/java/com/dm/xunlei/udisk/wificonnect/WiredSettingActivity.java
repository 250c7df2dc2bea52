/*
 * Hosts the wired-network screen. startActivity opens it with optional extras, and initData places
 * a new WiredSettingFragment as the root of the layout's container.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.yokeyword.fragmentation.SupportActivity;

public class WiredSettingActivity extends SupportActivity {

    public static void startActivity(Context context, Bundle bundle) {
        Intent mIntent = new Intent(context, WiredSettingActivity.class);
        // With a null bundle, the intent starts with no extras.
        if (bundle != null) {
            mIntent.putExtras(bundle);
        }
        context.startActivity(mIntent);
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wired_setting;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadRootFragment(R.id.fl_wired_container, WiredSettingFragment.newInstance(null));
    }

    @Override
    public void bindUI(View rootView) {

    }
}
