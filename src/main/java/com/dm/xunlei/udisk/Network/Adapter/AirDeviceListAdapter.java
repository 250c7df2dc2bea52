/*
 * Fills a list view with WifiAPData entries, one row each with the SSID, a connected or remembered
 * status line and a signal icon. setListData rebuilds the list from raw ScanResults through
 * WiFiUtils.getWifiListData, while setMlist replaces it directly. Connected rows get the header
 * text colour and the check icon; other rows get the normal colour and the remembered text only
 * when getRemember is true. Each icon set has three entries, so level 3 is folded into the top
 * icon.
 */
package com.dm.xunlei.udisk.Network.Adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.NetWork.WiFi.Utils.WiFiUtils;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.xunlei.udisk.wificonnect.R;

import java.util.List;

public class AirDeviceListAdapter extends BaseAdapter {

	private List<WifiAPData> mlist;
	private Context mcontext;
	LayoutInflater li_listfileShow;
	private int[] wifi_signal;
	/**
	 * Three icons per set, indexed 0 to 2: index 0 is the ..._signal_1 drawable, so level 0 never
	 * shows a ..._0 icon.
	 */
	private int[] ic_wifi_lock_signal = { R.drawable.dm_lib_wifi_ic_lock_signal_1,
			R.drawable.dm_lib_wifi_ic_lock_signal_2, R.drawable.dm_lib_wifi_ic_lock_signal_3 };

	private int[] ic_wifi_signal = { R.drawable.dm_lib_wifi_ic_signal_1, R.drawable.dm_lib_wifi_ic_signal_2,
			R.drawable.dm_lib_wifi_ic_signal_3 };

	public AirDeviceListAdapter(Context context, List<WifiAPData> list) {
		mcontext = context;
		this.mlist = list;
		li_listfileShow = LayoutInflater.from(context);
	}

	public List<WifiAPData> getMlist() {
		return mlist;
	}

	public void setMlist(List<WifiAPData> mlist) {
		this.mlist = mlist;
	}

	public void setListData(List<ScanResult> filelist) {
		// Uses the context kept by the constructor and drops the previous list; passes true as the
		// third argument.
		mlist = WiFiUtils.getWifiListData(mcontext, filelist, true);
	}

	static class ViewHolder {
		ImageView wifi_switch_listadapter_info;
		TextView wifi_switch_listadapter_name;
		ImageView iv_connected;
		TextView wifi_switch_listadapter_summary;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are then not asked for any
		// position.
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public WifiAPData getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they name different entries after the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mholder = new ViewHolder();
		View view;
		// A new row is inflated on each call; convertView is ignored, so no view state carries
		// over between rows.
		view = li_listfileShow.inflate(R.layout.dm_lib_wifi_list_adapter_item, null);
		mholder.wifi_switch_listadapter_name = (TextView) view.findViewById(R.id.wifi_switch_listadapter_name);
		mholder.iv_connected = (ImageView) view.findViewById(R.id.iv_connected);
		mholder.wifi_switch_listadapter_summary = (TextView) view.findViewById(R.id.wifi_switch_listadapter_summary);
		mholder.wifi_switch_listadapter_info = (ImageView) view.findViewById(R.id.wifi_switch_listadapter_info);
		WifiAPData mWifiAPData = mlist.get(position);
		mholder.wifi_switch_listadapter_name.setText(mWifiAPData.getSSID());
		// getConnected decides the status first; getRemember is read only for rows that are not
		// connected.
		if (mWifiAPData.getConnected()) {
			mholder.wifi_switch_listadapter_summary.setText(R.string.DM_SetUI_Wifi_Connected);
			mholder.wifi_switch_listadapter_name
					.setTextColor(mcontext.getResources().getColor(R.color.dm_lib_wifi_listview_head_color));
			mholder.iv_connected.setVisibility(View.VISIBLE);
			mholder.wifi_switch_listadapter_summary.setVisibility(View.VISIBLE);
		} else {
			mholder.wifi_switch_listadapter_name
					.setTextColor(mcontext.getResources().getColor(R.color.dm_lib_wifi_setting_textview_color));
			mholder.iv_connected.setVisibility(View.INVISIBLE);
			if (mWifiAPData.getRemember()) {
				mholder.wifi_switch_listadapter_summary.setText(R.string.DM_SetUI_Wifi_Remembered);
				mholder.wifi_switch_listadapter_summary.setVisibility(View.VISIBLE);
			} else {
				mholder.wifi_switch_listadapter_summary.setVisibility(View.GONE);
			}
		}
		// getSecurity true selects the lock icons, false selects the open ones.
		if (mWifiAPData.getSecurity()) {// has security
			wifi_signal = ic_wifi_lock_signal;
		} else {
			wifi_signal = ic_wifi_signal;
		}
		// Expects a level from 0 to 3: 0 shows ..._1, 1 shows ..._2, and 2 and 3 both show ..._3;
		// a value outside 0 to 3 indexes past the arrays.
		int lever = mWifiAPData.getLevel();
		if (lever == 3)
			lever = 2;
		mholder.wifi_switch_listadapter_info.setImageResource(wifi_signal[lever]);
		return view;
	}

}
