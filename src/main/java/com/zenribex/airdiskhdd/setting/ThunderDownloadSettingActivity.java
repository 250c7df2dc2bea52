/*
 * Hosts the Thunder settings screen: it loads ThunderSettingFragment into the thunder_content
 * container as root and supplies the title bar above it.
 */
package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.R;

import me.yokeyword.fragmentation.SupportActivity;

public class ThunderDownloadSettingActivity extends SupportActivity {

    @BindView(R.id.layout_back)
    FrameLayout mBackLayout;
    @BindView(R.id.titlebar_left)
    ImageView mTitleBarLeft;
    @BindView(R.id.titlebar_title)
    TextView titlebar_title;

    @Override
    public void initData(Bundle savedInstanceState) {
        initRootFragment();
        initView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_thunder_download_setting;
    }

    @Override
    public Object newP() {
        return null;
    }

    @OnClick(R.id.layout_back)
    public void onClick(View view) {
        // Routes the title-bar back through onBackPressedSupport rather than finish, so the
        // library decides whether to pop a fragment or close the activity.
        onBackPressedSupport();
    }

    private void initRootFragment() {
        loadRootFragment(R.id.thunder_content, ThunderSettingFragment.newInstance());
    }

    private void initView() {
        titlebar_title.setText(R.string.DM_Settings_Thunder_Download);
        mTitleBarLeft.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
    }
}
