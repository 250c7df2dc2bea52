package com.zenribex.airdiskhdd.backup;

import android.content.Context;

/**
 * Common part of the personal-data backups (contacts): status, listener, progress with pause and
 * cancel. Completion codes: 0 no disk, 13 failed, 16 nothing to back up, 17 stopped, 18 already
 * backed up; a recovery ends with success code 22, a delete with 23 (24 when it failed).
 */
public abstract class AbstractBackupInfo implements IBackupInfo {
    protected final Context mContext;
    private BackupInfoListener mListener;
    private volatile BackupInfoStatus mStatus = BackupInfoStatus.IDLE;
    private volatile boolean mCancelled;

    protected AbstractBackupInfo(Context context, BackupInfoListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public void setBackupInfoListener(BackupInfoListener listener) {
        mListener = listener;
    }

    @Override
    public BackupInfoStatus getBackupInfoStatus() {
        return mStatus;
    }

    protected void start() {
        mStatus = BackupInfoStatus.RUNNING;
    }

    protected boolean isCancelled() {
        return mCancelled || Thread.currentThread().isInterrupted();
    }

    /** Reports progress, waiting while paused; true when the job must stop. */
    protected boolean progress(long pro, long max) {
        synchronized (this) {
            while (mStatus == BackupInfoStatus.PAUSE && !mCancelled) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    mCancelled = true;
                }
            }
        }
        return isCancelled() || (mListener != null && mListener.onProgress(pro, max));
    }

    protected int complete(boolean ok, int errorCode, long total) {
        mStatus = BackupInfoStatus.COMPLETED;
        if (mListener != null) {
            mListener.onCompleted(ok, errorCode, total);
        }
        return errorCode;
    }

    @Override
    public synchronized void pause() {
        if (mStatus == BackupInfoStatus.RUNNING) {
            mStatus = BackupInfoStatus.PAUSE;
        }
    }

    @Override
    public synchronized void resume() {
        if (mStatus == BackupInfoStatus.PAUSE) {
            mStatus = BackupInfoStatus.RUNNING;
        }
        notifyAll();
    }

    @Override
    public synchronized void cancel() {
        mCancelled = true;
        notifyAll();
    }
}
