/*
 * Provides a Handler that sends its messages to a listener held only through a weak reference, so
 * queued messages do not keep that listener alive. Once the listener is garbage collected,
 * messages are dropped. It also hands out increasing ids from a shared counter.
 */
package com.zenribex.airdiskhdd.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerUtil {

    /**
     * The first id returned is 16777217. Because the method is synchronized, concurrent callers
     * never get the same value.
     */
    private static int mId = 16777216;

    public static final synchronized int generateId() {
        return ++mId;
    }

    public static class StaticHandler extends Handler{
		WeakReference<MessageListener> listener;
        /**
         * The Handler is bound to the calling thread's Looper.
         */
        public StaticHandler(MessageListener listener){
            this.listener = new WeakReference<MessageListener>(listener);
        }

		public StaticHandler(Looper looper,MessageListener listener){
			super(looper);
			this.listener = new WeakReference<MessageListener>(listener);
		}

        /**
         * With no listener, all messages are ignored unless a subclass overrides handleMessage.
         */
        public StaticHandler(){
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // The no-arg constructor leaves no listener reference
            MessageListener listener = this.listener == null ? null : this.listener.get();
            if (listener != null) {
               listener.handleMessage(msg);
            }
        }
    }

    public static interface MessageListener{
        public void handleMessage(Message msg);
    }

}
