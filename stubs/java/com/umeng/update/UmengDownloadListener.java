// Stand-in for the old umeng update SDK: progress of the package download (end status 1 success, 0 failure).
package com.umeng.update;

public interface UmengDownloadListener {
    void OnDownloadStart();

    void OnDownloadUpdate(int progress);

    void OnDownloadEnd(int result, String file);
}
