/*
 * Shows the device's wired WAN settings read-only. initData binds the views, then asks the object
 * from newP() to fetch the configuration. onGetExtNetWorkConfig fills the IP, netmask, gateway and
 * two DNS fields from a WiredInfo, or shows a toast when it is null. The refresh icon is hidden,
 * and the title button finishes the host activity.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.xunlei.udisk.wificonnect.p.WiredSettingFragmentP;
import com.zenribex.dmsdk.model.WiredInfo;

import me.yokeyword.fragmentation.SupportFragment;

public class WiredSettingFragment extends SupportFragment<WiredSettingFragmentP> implements View.OnClickListener {

    @Override
    public WiredSettingFragmentP newP() {
        return new WiredSettingFragmentP();
    }

    /**
     * The bundle may be null, as WiredSettingActivity passes; it is stored as the fragment's
     * arguments unchanged.
     */
    public static WiredSettingFragment newInstance(Bundle bundle) {
        WiredSettingFragment fragment = new WiredSettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    ImageView setting_title_button;
    TextView setting_title_text;
    ImageView ibRefresh;
    TextView tv_ip_value;
    TextView tv_subnet_mask_value;
    TextView tv_gateway_value;
    TextView tv_first_dns_value;
    TextView tv_second_dns_value;

    @Override
    public int getLayoutId() {
        return R.layout.framgent_wired_setting;
    }

    @Override
    public void bindUI(View rootView) {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        getView().setClickable(false);
        initViews();
        // Views are bound first so the text views exist before any result is delivered.
        getP().getExtNetWorkConfig();
    }

    public void onGetExtNetWorkConfig(WiredInfo wiredInfo){
        // On null only a toast appears, and the fields keep whatever they showed before.
        if (wiredInfo != null) {
            tv_ip_value.setText(wiredInfo.ip);
            tv_subnet_mask_value.setText(wiredInfo.netmask);
            tv_gateway_value.setText(wiredInfo.gateway);
            tv_first_dns_value.setText(wiredInfo.dns1);
            tv_second_dns_value.setText(wiredInfo.dns2);
        }else {
            Toast.makeText(getContext(),"get data fail!",Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        setting_title_text = (TextView) rootView.findViewById(R.id.setting_title_text);
        ibRefresh = (ImageView) rootView.findViewById(R.id.ibRefresh);

        tv_ip_value = (TextView) rootView.findViewById(R.id.tv_ip_value);
        tv_subnet_mask_value = (TextView) rootView.findViewById(R.id.tv_subnet_mask_value);
        tv_gateway_value = (TextView) rootView.findViewById(R.id.tv_gateway_value);
        tv_first_dns_value = (TextView) rootView.findViewById(R.id.tv_first_dns_value);
        tv_second_dns_value = (TextView) rootView.findViewById(R.id.tv_second_dns_value);

        // Hidden with INVISIBLE, so the title bar keeps its layout.
        ibRefresh.setVisibility(View.INVISIBLE);
        setting_title_text.setText(getString(R.string.DM_Settings_Internet_Wired_WAN_DHCP));

        setting_title_button = (ImageView) rootView.findViewById(R.id.setting_title_button);
        setting_title_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_title_button) {
            // Finishes the whole host activity instead of popping just this fragment.
            getActivity().finish();
        }
    }
}
