/*
 * Runs access-point scans on one background thread through the SDK, cleaning and ordering each
 * list with APListUtil before passing it to the IScanApListService callback. execute starts the
 * thread, and destory stops it by clearing the shared volatile isRun flag and interrupting the
 * thread. Progress-bar changes are posted through the given Handler. The loop ends after
 * maxScanCount failed fetches, after one pass when scanOnce is set, or once isRun is cleared.
 */
package com.dm.NetWork.airdevice.ScanApList;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.dm.NetWork.airdevice.util.APListUtil;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMAP;
import com.zenribex.dmsdk.model.DMRemoteAP;

import java.util.List;

public class ScanApListService {
	Context context;
	IScanApListService mIScanDeviceService;
	private boolean isFilter;
	private boolean scanOnce;
	private volatile boolean isRun;
	private int delayTime = 500;
	private int maxScanCount = 1;
	private int scanCount;
	private ProgressBar progressbar;
	private Handler handler;
	private Thread myThread;

	public ScanApListService(Context context, IScanApListService mIScanDeviceService, boolean isFilter, boolean scanOnce,
							 Handler handler, ProgressBar progressbar) {
		this.context = context;
		this.mIScanDeviceService = mIScanDeviceService;
		this.isFilter = isFilter;
		this.scanOnce = scanOnce;
		this.progressbar = progressbar;
		this.handler = handler;

		myThread = new Thread(myRunnable);

	}

	/**
	 * A Thread can be started only once, so a second call throws IllegalThreadStateException.
	 */
	public void execute() {
		if (myThread != null) {
			isRun = true;
			myThread.start();
		}
	}


	Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			showProgressBar();
			scanCount = 0;
			int runCount = 0;
			// scanCount counts only failed fetches, so with maxScanCount 1 the first failure ends
			// the loop. Successful passes leave it unchanged, so without scanOnce the loop repeats
			// until isRun is cleared.
			while (scanCount < maxScanCount && isRun && !(scanOnce && runCount > 0)) {
				runCount++;
				List<DMAP> aplist = DMSdk.getInstance().getRemoteAPList();
				if (aplist != null) {
					DMRemoteAP remoteAP = DMSdk.getInstance().getDeviceRemoteAPInfo();
					if (remoteAP != null) {
						aplist = APListUtil.checkAPListData(aplist);
						aplist = APListUtil.getSequenceAPList(aplist, remoteAP);
						if (isRun) {
							if (mIScanDeviceService != null) {
								mIScanDeviceService.onResult(aplist, remoteAP);
							}
							if (scanOnce && runCount > 0) {
								break;
							}

							try {
								// Waits 15 s between successful scans. Interrupting the thread
								// from destory cuts the wait short, and the loop test then sees
								// isRun false.
								Thread.sleep(15000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						} else {
							// Stopped from outside: leave without the final callbacks
							return;
						}
					} else {
						if (mIScanDeviceService != null) {
							// The callback receives the running failure count, which is 1 on the
							// first failure.
							scanCount++;
							mIScanDeviceService.onError(scanCount);
						}

					}
				} else {
					if (mIScanDeviceService != null) {
						scanCount++;
						mIScanDeviceService.onError(scanCount);
					}

				}
			}
			if (mIScanDeviceService != null) {
				mIScanDeviceService.onDestory();
			}
			// If destory already ran, it has hidden the bar and cleared isRun, so this is skipped.
			if (isRun) {
				hideProgressBar();
			}

			isRun = false;

		}
	};

	private void showProgressBar() {
		if (progressbar != null && progressbar.getVisibility() != View.VISIBLE) {
			// The visibility test runs on the scanning thread, while the change is made on the
			// Handler's thread.
			handler.post(new Runnable() {
				public void run() {
					progressbar.setVisibility(View.VISIBLE);
				}
			});

		}
	}

	private void hideProgressBar() {
		if (progressbar != null && progressbar.getVisibility() == View.VISIBLE) {
			handler.post(new Runnable() {
				public void run() {
					progressbar.setVisibility(View.INVISIBLE);
				}
			});

		}
	}

	public void destory() {
		if (isRun) {
			hideProgressBar();
		}
		isRun = false;

		try {
			if (myThread.isAlive()) {
				myThread.interrupt();
			}

		} catch (Exception e) {

		}

	}

	public interface IScanApListService {

		void onResult(List<DMAP> list, DMRemoteAP remoteAP);

		void onError(int errorCount);

		void onDestory();

	}
}
