// Stand-in for the old umeng update SDK: button chosen in the update dialog (5 update, 6 not now, 7 ignore).
package com.umeng.update;

public interface UmengDialogButtonListener {
    void onClick(int status);
}
