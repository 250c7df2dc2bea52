/*
 * Screen shown while the disk is reported unmounted from the device. It watches the SDK's mount
 * status and returns to MainActivity with a reload flag once the disk is mounted again. A
 * DisconnectEvent on RxBus closes it.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;

import me.yokeyword.fragmentation.SupportActivity;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Shown while a computer has the disk over USB (DeviceStatuService opens it when the device
 * reports the disk unmounted). When the disk is back on the device the main screen reloads; a
 * lost device closes this screen.
 */
public class MountPcActivity extends SupportActivity<Object> {
    /**
     * Handle returned by attachListener; onDestroy needs it to detach the same listener.
     */
    private long cookie;

    @Override
    public int getLayoutId() {
        return R.layout.settings_activity_mount_pc;
    }

    @Override
    public Object newP() {
        // No presenter is used by this screen.
        return null;
    }

    @Override
    public void bindUI(View rootView) {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ((ImageView) findViewById(R.id.titlebar_left)).setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.DM_MDNS_Disk_Connect_PC_2);
        findViewById(R.id.layout_back).setOnClickListener(v -> finish());
        cookie = DMSdk.getInstance().attachListener(new DMSdk.DMDeviceStatusChangeListener() {
            @Override
            public void onDiskMountChanged(boolean isMounted) {
                // Only a change to mounted acts; unmount reports are ignored. The switch to
                // MainActivity is posted to the UI thread before starting it and finishing here.
                if (isMounted) {
                    runOnUiThread(() -> {
                        Intent intent = new Intent(MountPcActivity.this, MainActivity.class);
                        intent.putExtra("reLoad", true);
                        startActivity(intent);
                        finish();
                    });
                }
            }
        });
        RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(event -> {
                    if (event instanceof DisconnectEvent) {
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before super.onDestroy so it cannot start MainActivity from a
        // destroyed screen.
        DMSdk.getInstance().removeListener(cookie);
        super.onDestroy();
    }
}
