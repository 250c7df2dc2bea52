/*
 * Displays the share link passed in its arguments as selectable text and lets the user send it
 * through IntentShare with a leading display line; back pops this fragment.
 */
package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.utils.IntentShare;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 新版分享 设备页面
 */
public class ShareAirDiskFragment extends SupportFragment {

    @BindView(R.id.titlebar_title)
    TextView titlebar_title;

    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;

    @BindView(R.id.tv_link)
    TextView tv_link;

    /**
     * Callers put the link under the key link, as ShareAirDiskCreateFragment does.
     */
    public static ShareAirDiskFragment newInstance(Bundle args) {
        ShareAirDiskFragment fragment = new ShareAirDiskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initViews();
    }

    private void initViews() {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_Settings_Share_Airdisk);
        Bundle bundle = getArguments();
        // Without arguments the link view keeps its layout text, and that text is what gets
        // shared.
        if (bundle != null) {
            String link = bundle.getString("link");
            tv_link.setText(link);
        }
        // Selectable text lets the user copy the link by hand.
        tv_link.setTextIsSelectable(true);

        if (BaseValue.model != null) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting_share_airdisk;
    }

    @Override
    public Object newP() {
        return null;
    }

    @OnClick({R.id.layout_back, R.id.btn_share_link})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                // Pops only this fragment, returning to the one that started it.
                pop();
                break;
            case R.id.btn_share_link:
                // Shares the display-line string, a newline and the link exactly as shown.
                IntentShare.shareFile(getString(R.string.DM_Settings_Share_Airdisk_Link_Share_Display_Line) + "\n" + tv_link.getText().toString(), 2, getActivity().getApplication());
                break;
        }
    }

}
