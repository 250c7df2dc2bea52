/*
 * A non-cancelable dialog that fills a progress bar over a countdown of whole seconds, then
 * notifies a listener and closes itself. onCreate inflates the view and starts DelayThread. Each
 * second the thread decrements mtime and posts a what=1 message, which the handler turns into one
 * progress step on its own thread. When mtime reaches zero, a what=2 message calls the listener
 * with WAITRESTARTDIALOGMESSAGE and dismisses the dialog. setTimeOut can change the remaining
 * count while the thread runs, and dismiss interrupts the thread.
 */
package com.dm.xunlei.udisk.Network.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dm.xunlei.udisk.wificonnect.R;

public class WaitRestartDialog extends AlertDialog {
    private View mView;
    private DelayThread mThread;
    /**
     * Kept as a float so fractional steps add up; the bar and label show it truncated to an int.
     */
    private float curProgress = 0;
    /**
     * Passed as the which argument to the listener, so the caller can recognise that the countdown
     * finished.
     */
    private static final int WAITRESTARTDIALOGMESSAGE = 5643;
    private final OnClickListener mListener;
    private int mtime;
    ProgressBar progressBar;
    private TextView tv_progress;
    private String mString;
    private Message mMsg = new Message();
    private float progressPerSec;
    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the dialog; the progress and completion updates run there, not on DelayThread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    curProgress += progressPerSec;
                    progressBar.setProgress((int) curProgress);
                    String proStr = (int) curProgress + "%";
                    tv_progress.setText(proStr);
                    break;
                case 2:
                    // The listener runs before the dismissal and receives the dialog through
                    // mWaitRestartDialog.
                    mListener.onClick(mWaitRestartDialog, WAITRESTARTDIALOGMESSAGE);
                    try {
                        // Any exception thrown while dismissing is caught and ignored.
                        dismiss();
                    } catch (Exception e) {

                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
        ;
    };
    /**
     * Gives the handler a reference to the dialog, because this inside the Handler subclass refers
     * to the handler.
     */
    private WaitRestartDialog mWaitRestartDialog = this;

    /**
     * @param listener 当计时结束后执行
     * @param time     : 超时时间
     * @param style    : 对话框样式
     */
    public WaitRestartDialog(Context context, OnClickListener listener,
                              int time, int style) {
        super(context, style);
        mListener = listener;
        mtime = time;
        // One tick's share of 100 percent. For example, time 4 gives 25 per tick, and four ticks
        // show 25, 50, 75 and 100.
        progressPerSec = ((float) 100 / time);
    }

    /**
     * 动态设置时间
     */
    public void setTimeOut(int time) {
        // Changes the remaining tick count and spreads the remaining progress over those ticks.
        mtime = time;
        // Example: at curProgress 40, setTimeOut(3) gives 20 per tick, so the bar reaches 60, 80
        // and then 100 as the new count runs out.
        progressPerSec = (100 - curProgress) / time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = getLayoutInflater().inflate(R.layout.dm_lib_wifi_wait_restart_dialog, null);
        progressBar = mView.findViewById(R.id.progressBar);
        tv_progress = mView.findViewById(R.id.tv_progress);
        setContentView(mView);
        setCancelable(false);
        mMsg.what = 1;
        // 启动计时线程
        mThread = new DelayThread();
        // The countdown starts when onCreate runs on the first show, not when the dialog is
        // constructed.
        mThread.start();
    }

    public class DelayThread extends Thread {

        private boolean isRun;

        @Override
        public void run() {
            isRun = true;
            // mtime is re-read on every pass, so setTimeOut takes effect on the next tick. It is
            // decremented before the sleep, so the number of ticks equals mtime at the start.
            while (mtime > 0 && isRun) {
                try {
                    mtime--;
                    sleep(1000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt, such as one from destroy, ends the thread at once without
                    // sending the completion message.
                    isRun = false;
                    return;
                }
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
            // Completion is posted only if the loop ran out naturally and destroy had not cleared
            // isRun.
            if (isRun) {
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            }
            isRun = false;
            super.run();
        }

        public void destroy() {
            isRun = false;
            this.interrupt();
        }

    }

    /**
     * Also reached from the completion message. Clearing mThread makes a second call skip stopping
     * the thread.
     */
    public void dismiss() {
        super.dismiss();
        if (mThread != null) {
            mThread.destroy();
            mThread = null;
        }
    }
}
