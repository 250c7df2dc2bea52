/*
 * Shows the clients currently connected to the device in a pull-to-refresh list. initData records
 * this phone's IP in BaseValue.myIp and asks the presenter for the client list, and it asks again
 * on every pull-down. onGetConnectedClient stops the refresh animation, then either hands the
 * client infos to the adapter or shows a failure toast. The presenter is stopped in onDestroy
 * before the base teardown.
 */
package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.andview.refreshview.XRefreshView;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.BaseView;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.adapter.ConnectDeviceUserAdapter;
import com.zenribex.airdiskhdd.present.ConnectDeviceUserP;
import com.zenribex.airdiskhdd.utils.NetHelper;
import com.zenribex.airdiskhdd.utils.NpaLinearLayoutManager;
import com.zenribex.dmsdk.model.DMClients;
import com.orhanobut.logger.Logger;

import java.net.SocketException;

import me.yokeyword.fragmentation.SupportActivity;

public class ConnectedDeviceUserActivity extends SupportActivity<ConnectDeviceUserP> implements BaseView{

    @BindView(R.id.device_user_recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh)
    XRefreshView swipeRefresh;
    @BindView(R.id.layout_refresh_scan)
    RelativeLayout rlRefreshBtn;
    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;
    @BindView(R.id.titlebar_title)
    TextView tvTitle;

    private ConnectDeviceUserAdapter mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_connected_device_user;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        tvTitle.setText(R.string.DM_Settings_Accessed_Equipments);
        rlRefreshBtn.setVisibility(View.VISIBLE);
        mAdapter = new ConnectDeviceUserAdapter(this);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new NpaLinearLayoutManager(this));
        try {
            // BaseValue.myIp is a static shared value. If getIPAddress throws a SocketException,
            // no assignment happens and the field keeps whatever it held before.
            BaseValue.myIp = NetHelper.getIPAddress(this);
            Logger.d("IP : " + BaseValue.myIp);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        getP().getConnectDeviceClient();
        swipeRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                getP().getConnectDeviceClient();
            }
        });
    }

    @Override
    public ConnectDeviceUserP newP() {
        return new ConnectDeviceUserP();
    }

    @OnClick({R.id.layout_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

    public void onGetConnectedClient(DMClients clients) {
        // The refresh indicator is stopped before the result is checked, so it ends on failure as
        // well as on success.
        swipeRefresh.stopRefresh();
        // Only a non-null result with error code 0 counts as success; anything else shows the
        // failure toast.
        if (clients != null && clients.getErrorCode() == 0) {
            mAdapter.addData(clients.getClientInfos());
            mAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped before super.onDestroy runs the base teardown.
        getP().stop();
        super.onDestroy();
    }

}
