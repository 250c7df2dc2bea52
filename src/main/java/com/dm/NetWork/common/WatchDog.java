/*
 * Runs a caller-supplied action on a new thread, then blocks the calling thread until the action
 * finishes or a 10-second timer fires. The worker thread, the timer thread and the waiting caller
 * share one ActionState of volatile flags. start() returns true only when the action finished
 * before the timeout and returned true. Otherwise it calls stop() on a timed-out action,
 * interrupts the worker and hands a non-null reserve object to the action's handleReserve.
 */
package com.dm.NetWork.common;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class WatchDog {

	/**
	 * Timeout in milliseconds: 1000 * 10 = 10000 ms.
	 */
	private long waitTime = 1000 * 10;

	Runnable runnable;

	public static abstract class Runnable {
		/**
		 * Volatile so that a stop() on the thread calling start() is seen by run() on the worker
		 * thread, which can poll isRun() to end early.
		 */
		private volatile boolean isRun = true;
		protected Object reserve;

		public boolean isRun() {
			return isRun;
		}

		public abstract boolean run();

		public void stop() {
			isRun = false;
		}

		protected void handleReserve(Object reserve) {

		}
	}

	public WatchDog(Runnable mRunnable) {
		runnable = mRunnable;
	}
	
	private static class ActionState{
		public volatile boolean actionFinished = false;
		public volatile boolean watchdogFlag = false;
		public volatile boolean actionResult = false;
	}

	public boolean start() {

		if (null != runnable) {
			final ActionState actionState = new ActionState();
			Thread mThread = new Thread() {
				public void run() {
					boolean actionResult = runnable.run();
					actionState.actionResult = actionResult;
					actionState.actionFinished = true;
					super.run();
				};
			};

			mThread.start();

			waitForActionComplete(actionState);

			// A timeout takes priority: if the flag is set, even an action that finished true
			// yields false.
			if (actionState.watchdogFlag) {
				runnable.stop();
			} else {
				if (actionState.actionFinished && actionState.actionResult) {
					return true;
				}
			}

			// Reached on timeout or when the action finished with false.
			try {
				mThread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}

			handleReserve(runnable.reserve);

		}

		return false;

	}

	private void handleReserve(Object reserve) {
		if (runnable != null && reserve != null) {
			runnable.handleReserve(reserve);
		}
	}

	private void waitForActionComplete(final ActionState actionState) {
		actionState.watchdogFlag = false;
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				actionState.watchdogFlag = true;
			}
		}, waitTime);
		// Polls every 100 ms, so completion is noticed up to about 100 ms late; an interrupt of
		// the waiting thread is printed and the loop keeps waiting.
		while (!actionState.actionFinished && !actionState.watchdogFlag) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Cancelling ends the timer thread, so it cannot set watchdogFlag after this point.
		timer.cancel();
		if (actionState.watchdogFlag) {
			Log.e(getClass().getName(), "Watchdog timeout!");
		}
		if (actionState.actionFinished) {
			Log.d(getClass().getName(), "Action completed!");
		}
	}

}
