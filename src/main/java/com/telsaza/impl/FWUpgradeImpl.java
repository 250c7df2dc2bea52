/*
 * Drives a firmware upgrade in up to three phases on one 0–100 scale: an optional download, the
 * device upgrade, and a timed wait that ends at 100. Flag 1 or 3 skips the download. Flag 2 or 4
 * downloads first and starts the upgrade when the download succeeds. SUCCESS from either task is
 * passed on as INPROGRESS, so only the timer's final step reports SUCCESS to the caller. The timer
 * reads the ota and onUpgradeListener shared with the tasks, and is cancelled before it is
 * re-armed or when stopTask runs.
 */
package com.telsaza.impl;

import com.telsaza.api.IFWUpgrade;
import com.telsaza.cgi.FWDownloadTask;
import com.telsaza.cgi.FWUpgradeTask;
import com.zenribex.dmsdk.model.DMOTA;
import com.zenribex.dmsdk.model.IDMOTA;

import java.util.Timer;
import java.util.TimerTask;

public class FWUpgradeImpl implements IFWUpgrade {


    private DMOTA ota;
    /**
     * 固件下载对象
     **/
    private FWDownloadTask mFWDownloadTask;
    /**
     * 固件升级对象
     **/
    private FWUpgradeTask FWUpgradeTask;
    /**
     * 固件升级回调
     **/
    private IFWUpgradeListener onUpgradeListener;
    /**
     * 延时计时器
     **/
    private Timer delatyTimer;
    /**
     * 延时计时期任务
     **/
    private TimerTask delayTimerTask;

    /**
     * 延时时间
     **/
    private long delayTime = 0;
    /**
     * 延时单位默认为秒
     **/
    private final static long DEFAULT_DELAY_TIME = 90;

    public void upgradeTask(IDMOTA mOTA, IFWUpgradeListener listener) {
        // Null or non-DMOTA input returns without calling the listener. A flag outside 1–4 also
        // starts nothing.
        if (mOTA == null || !(mOTA instanceof DMOTA)) {
            return;
        }
        ota = (DMOTA) mOTA;
        onUpgradeListener = listener;
        /* 先判断类型 **/
        if (ota != null) {
            if (ota.flag == 1 || ota.flag == 3) {
                FWUpgrade();
            } else if (ota.flag == 2 || ota.flag == 4) {
                FWDownload();
            }
        }
    }

    public IFWUpgradeListener getOnUpgradeListener() {
        return onUpgradeListener;
    }

    public void setOnUpgradeListener(IFWUpgradeListener onUpgradeListener) {
        this.onUpgradeListener = onUpgradeListener;
    }

    @Override
    public void stopTask() {
        // Runs on a new thread. It stops the download and the wait timer, but does not touch
        // FWUpgradeTask.
        new Thread() {
            @Override
            public void run() {
                if (mFWDownloadTask != null) {
                    mFWDownloadTask.stopTask();
                    mFWDownloadTask = null;
                }
                cancelDelayTimer();
            }
        }.start();
    }

    /**
     * 固件下载
     */
    private void FWDownload() {
        FWDownloadTask.OnFWDownloadTaskListener mOnFWDownloadTaskListener = new FWDownloadTask.OnFWDownloadTaskListener() {
            @Override
            public void onProgresschanaged(UpgradeState mUpgradeState, int progresses, ErrorCode e) {
                if (mUpgradeState == UpgradeState.SUCCESS) {
                    // Download success (33) goes on as progress, and the upgrade phase then
                    // starts.
                    onUpgradeListener.onProgresschanaged(UpgradeState.INPROGRESS, progresses, e);
                    FWUpgrade();
                } else {
                    onUpgradeListener.onProgresschanaged(mUpgradeState, progresses, e);
                }
            }
        };
        mFWDownloadTask = new FWDownloadTask(mOnFWDownloadTaskListener);
        mFWDownloadTask.execute();
    }

    /**
     * 固件升级
     */
    private void FWUpgrade() {
        FWUpgradeTask.OnFWUpgradeTaskListener mOnFWUpgradeTaskListener = new FWUpgradeTask.OnFWUpgradeTaskListener() {
            @Override
            public void onProgresschanaged(UpgradeState mUpgradeState, int progresses, ErrorCode e) {
                if (mUpgradeState == UpgradeState.SUCCESS) {
                    onUpgradeListener.onProgresschanaged(UpgradeState.INPROGRESS, progresses, e);
                    // The upgrade phase has finished, so the wait timer now carries progress up to
                    // 100.
                    initDelayTimer();
                } else {
                    onUpgradeListener.onProgresschanaged(mUpgradeState, progresses, e);
                }
            }
        };
        FWUpgradeTask = new FWUpgradeTask(ota, mOnFWUpgradeTaskListener);
        FWUpgradeTask.execute();
    }

    private void initDelayTimer() {
        cancelDelayTimer();
        delayTimerTask = new TimerTask() {
            int times = 0;
            long tmp = 0;
            long oldTmp = 66;
            @Override
            public void run() {
                if(times >= 100){
                    cancelDelayTimer();
                    onUpgradeListener.onProgresschanaged(UpgradeState.SUCCESS, 100, null);
                }else{
                    if (ota.flag == 2 || ota.flag == 4) {
                        // Spreads the ticks over the remaining share. With flag 2, tick 30 gives
                        // 30 / 3 + 66 = 76 and tick 99 gives 99. With flag 1, tick 30 gives 65 and
                        // tick 99 gives 99.
                        tmp = (times / 3) + 66;
                    } else if (ota.flag == 1 || ota.flag ==3) {
                        tmp = (times / 2) + 50;
                    }
                    // oldTmp starts at 66, so for flag 2 or 4 the first ticks at 66 are not
                    // repeated. For flag 1 or 3, the first value, 50, is sent.
                    if (tmp != oldTmp) {
                        oldTmp = tmp;
                        onUpgradeListener.onProgresschanaged(UpgradeState.INPROGRESS, (int)oldTmp, null);
                    }
                }
                times++;
            }
        };
        delatyTimer = new Timer();
        // ota.time is treated as the total wait in seconds. A value of 0 falls back to 90.
        delayTime = ota.time;
        long period;
        if(delayTime == 0){
            period = DEFAULT_DELAY_TIME;
        } else {
            period = delayTime;
        }
        // 总时长分成100步
        period = 1000*period/100;
        delatyTimer.schedule(delayTimerTask, 0, period);
    }

    /**
     * 取消延时计时器
     */
    private void cancelDelayTimer() {
        // Both references are cleared, so calling this again, as initDelayTimer does first, does
        // nothing.
        if (delayTimerTask != null) {
            delayTimerTask.cancel();
            delayTimerTask = null;
        }
        if (delatyTimer != null) {
            delatyTimer.cancel();
            delatyTimer = null;
        }
    }
}
