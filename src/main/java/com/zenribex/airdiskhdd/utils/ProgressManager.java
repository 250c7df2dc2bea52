package com.zenribex.airdiskhdd.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Download progress listeners by URL: the picture viewer registers one per image, the HTTP
 * fetcher's response body reports to it. Reports are handed to the listener on the main thread.
 */
public class ProgressManager {
    private static final ProgressManager sInstance = new ProgressManager();
    private final Map<String, OnProgressListener> mListeners = new ConcurrentHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface OnProgressListener {
        void onProgress(long bytesRead, long contentLength, boolean isDone);
    }

    public static ProgressManager getInstance() {
        return sInstance;
    }

    public void addProgressListener(String url, OnProgressListener listener) {
        mListeners.put(url, listener);
    }

    public void removeProgressListener(String url) {
        mListeners.remove(url);
    }

    public OnProgressListener getProgressListener(String url) {
        final OnProgressListener l = url == null ? null : mListeners.get(url);
        if (l == null) {
            return null;
        }
        return (bytesRead, contentLength, isDone) -> mMainHandler.post(() -> l.onProgress(bytesRead, contentLength, isDone));
    }
}
