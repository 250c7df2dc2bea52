// Stand-in for the old umeng update SDK: result of an update check (0 yes, 1 no, 2 no Wi-Fi, 3 timeout).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
