/*
 * Cleans and orders access-point lists. One method drops duplicate SSIDs and keeps the strongest
 * signal of each. The other puts the currently joined AP first and sorts the rest by falling
 * signal. Both methods change the list they are given.
 */
package com.dm.NetWork.airdevice.util;

import com.zenribex.dmsdk.model.DMAP;
import com.zenribex.dmsdk.model.DMRemoteAP;

import java.util.ArrayList;
import java.util.List;

public class APListUtil {
	

	/**
	 * For each slot i, this scans later entries with the same SSID and drops the weaker one,
	 * moving the later entry into slot i when it is at least as strong. For example, [A 40, B 60,
	 * A 70] becomes [A 70, B 60]. Returns the same list object.
	 */
	public static List<DMAP> checkAPListData(List<DMAP> mAPListData) {
		if (null != mAPListData) {
			for (int i = 0; i < mAPListData.size(); i++) {
				DMAP mAPTemp = mAPListData.get(i);
				int j = i + 1;
				// j only advances when nothing was removed
				while (j < mAPListData.size()) {
					if (mAPTemp.getSsid().equals(mAPListData.get(j).getSsid())) {
						if (mAPTemp.getWifiSignal() > mAPListData.get(j)
								.getWifiSignal()) {
							mAPListData.remove(j);
						} else {
							mAPTemp = mAPListData.remove(j);
							mAPListData.set(i, mAPTemp);
						}
					} else {
						j++;
					}
				}
			}
		}
		return mAPListData;
	}

	/**
	 * Empties listAP and returns a new list. The rest is a selection sort: signals 30, 80, 50 come
	 * out as 80, 50, 30, and on a tie the earlier entry wins.
	 */
	public static List<DMAP> getSequenceAPList(List<DMAP> listAP, DMRemoteAP remoteAp) {
		ArrayList<DMAP> mListAP = new ArrayList<DMAP>();

		if (remoteAp != null) {

			for (int i = 0; i < listAP.size(); i++) {
				DMAP mAPTemp = listAP.get(i);
				// The SSID match ignores case, and only the first match is moved to the front.
				if (remoteAp.getSsid().equalsIgnoreCase(mAPTemp.getSsid())) {
					mListAP.add(mAPTemp);
					listAP.remove(mAPTemp);
					break;
				}
			}
		}

		while (listAP.size() > 0) {
			DMAP mAPTemp = listAP.get(0);
			for (int j = 0; j < listAP.size(); j++) {
				if (mAPTemp.getWifiSignal() < listAP.get(j).getWifiSignal()) {
					mAPTemp = listAP.get(j);
				}
			}
			mListAP.add(mAPTemp);
			listAP.remove(mAPTemp);
		}

		return mListAP;
	}

}
