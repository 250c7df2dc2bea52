/*
 * Fills a list view with DMAP access points, one row each with the SSID, a status line and a
 * signal icon. A row is marked connected when the DMRemoteAP reports a connection and its SSID
 * equals the row's. Otherwise, a record value of 1 shows the remembered text. The icon set depends
 * on whether the encryption info is "NONE", and the icon is picked by the RSSI bucketed into
 * levels 0 to 3. setMlist swaps the backing list.
 */
package com.dm.xunlei.udisk.Network.Adapter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.xunlei.udisk.wificonnect.R;
import com.zenribex.dmsdk.model.DMAP;
import com.zenribex.dmsdk.model.DMRemoteAP;

import java.util.List;

public class APListAdapter extends BaseAdapter {

	private List<DMAP> mlist;
	private Context mcontext;
	private DMRemoteAP mRemoteAP;
	LayoutInflater li_listfileShow;

	private int[] wifi_signal;
	/**
	 * Four icons per set, indexed 0 to 3 by calculateSignalLevel(rssi, 4), so both arrays must
	 * keep length 4.
	 */
	private int[] ic_wifi_lock_signal = { R.drawable.dm_lib_wifi_ic_lock_signal_0,
			R.drawable.dm_lib_wifi_ic_lock_signal_1, R.drawable.dm_lib_wifi_ic_lock_signal_2,
			R.drawable.dm_lib_wifi_ic_lock_signal_3 };

	private int[] ic_wifi_signal = { R.drawable.dm_lib_wifi_ic_signal_0, R.drawable.dm_lib_wifi_ic_signal_1,
			R.drawable.dm_lib_wifi_ic_signal_2, R.drawable.dm_lib_wifi_ic_signal_3 };

	public APListAdapter(Context context, List<DMAP> filelist, DMRemoteAP mRemoteAP) {
		mcontext = context;
		this.mlist = filelist;
		this.mRemoteAP = mRemoteAP;
		li_listfileShow = LayoutInflater.from(context);
	}

	public List<DMAP> getMlist() {
		return mlist;
	}

	public void setMlist(List<DMAP> mlist) {
		this.mlist = mlist;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so no row is then asked of getItem or getView.
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so the same id can name a different access point after setMlist.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused; the holder only
		// names this row's views.
		ViewHolder mholder = new ViewHolder();
		View view;
		view = li_listfileShow.inflate(R.layout.dm_lib_wifi_list_adapter_item, null);
		mholder.wifi_switch_listadapter_name = (TextView) view.findViewById(R.id.wifi_switch_listadapter_name);
		mholder.wifi_switch_listadapter_summary = (TextView) view.findViewById(R.id.wifi_switch_listadapter_summary);
		mholder.wifi_switch_listadapter_info = (ImageView) view.findViewById(R.id.wifi_switch_listadapter_info);
		mholder.iv_connected = (ImageView) view.findViewById(R.id.iv_connected);

		DMAP mAPListData = mlist.get(position);

		mholder.wifi_switch_listadapter_name.setText(mAPListData.getSsid());
		// Connected needs all three: the remote AP reports a connection, its SSID is non-null, and
		// it equals this row's SSID exactly.
		if (null != mRemoteAP) {
			if (mRemoteAP.getIsConnect() && mRemoteAP.getSsid() != null && mRemoteAP.getSsid().equals(mAPListData.getSsid())) {
				mholder.iv_connected.setVisibility(View.VISIBLE);
				mholder.wifi_switch_listadapter_summary.setText(R.string.DM_SetUI_Wifi_Connected);
				mholder.wifi_switch_listadapter_summary.setVisibility(View.VISIBLE);
			} else if (mAPListData.getRecord() == 1) {
				mholder.wifi_switch_listadapter_summary.setText(R.string.DM_SetUI_Wifi_Remembered);
				mholder.wifi_switch_listadapter_summary.setVisibility(View.VISIBLE);
			} else {
				mholder.iv_connected.setVisibility(View.INVISIBLE);
				mholder.wifi_switch_listadapter_summary.setVisibility(View.GONE);
			}
		} else {
			if (mAPListData.getRecord() == 1) {
				mholder.wifi_switch_listadapter_summary.setText(R.string.DM_SetUI_Wifi_Remembered);
				mholder.wifi_switch_listadapter_summary.setVisibility(View.VISIBLE);
			} else {
				mholder.iv_connected.setVisibility(View.INVISIBLE);
				mholder.wifi_switch_listadapter_summary.setVisibility(View.GONE);
			}
		}
		// Only the exact string "NONE" selects the open icons; any other value selects the lock
		// set.
		if (mAPListData.getEncryptInfo().equals("NONE")) {
			wifi_signal = ic_wifi_signal;
		} else {
			wifi_signal = ic_wifi_lock_signal;
		}
		int rssi = mAPListData.getWifiSignal();
		// RSSI maps to 0..3: for example, -50 dBm gives 3, -70 gives 2, and -95 gives 0, which
		// selects ..._signal_0.
		int lever = WifiManager.calculateSignalLevel(rssi, 4);
		mholder.wifi_switch_listadapter_info.setImageResource(wifi_signal[lever]);
		return view;
	}

	static class ViewHolder {
		ImageView wifi_switch_listadapter_info;
		TextView wifi_switch_listadapter_name;
		TextView wifi_switch_listadapter_summary;
		ImageView iv_connected;
	}

}
