/*
 * Shows a title bar and a list of help topics built from the TOPICS string ids, and opens
 * TroubleShootingActivity for the topic that was tapped. The row position is turned into a
 * TroubleType, and its ordinal is sent as the TYPE extra.
 */
package com.zenribex.airdiskhdd.setting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.ui.TroubleShootingActivity;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Help center (FAQ): the list of common problems; each opens its help page in
 * TroubleShootingActivity.
 */
public class HelpCenterActivity extends SupportActivity {
    /** Topic titles, in the order of TroubleShootingActivity.TroubleType. */
    private static final int[] TOPICS = {R.string.addons_help_connect, R.string.addons_help_disk_init,
            R.string.addons_help_disk_ro, R.string.addons_help_no_disk, R.string.addons_help_disk_repair,
            R.string.addons_help_offline, R.string.addons_help_phone_network, R.string.addons_help_bc,
            R.string.addons_help_device_network, R.string.addons_help_transfer};

    @Override
    public int getLayoutId() {
        return R.layout.addons_activity_help_center;
    }

    /**
     * Returns null because this screen has no presenter.
     */
    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.addons_help_title);
        findViewById(R.id.layout_back).setOnClickListener(v -> finish());
        // The titles are resolved once, in TOPICS order, so row i shows TOPICS[i].
        String[] titles = new String[TOPICS.length];
        for (int i = 0; i < TOPICS.length; i++) {
            titles[i] = getString(TOPICS[i]);
        }
        ListView list = (ListView) findViewById(R.id.addons_help_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // values()[position].ordinal() equals position, so tapping the third row sends TYPE 2. A
        // position beyond the number of TroubleType values would throw, so TOPICS must not grow
        // past the enum.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, TroubleShootingActivity.class).putExtra("TYPE", TroubleShootingActivity.TroubleType.values()[position].ordinal())));
    }
}
