/*
 * Runs a caller-supplied Runnable, the nested abstract class rather than java.lang.Runnable, on
 * the AsyncTask background thread and delivers its result to a listener on the UI thread.
 * doInBackground calls run and then handleReserve with whatever run stored in reserve.
 * onPostExecute sends a non-null result to onResult and a null one to onError. destory stops and
 * detaches the Runnable and cancels the task.
 */
package com.minolix.aodplayer.util;

import android.R;
import android.os.AsyncTask;

/**
 * 通用异步请求类
 * 
 * 使用方法：
 * 1、run方法在后台执行并返回Object类型的数据，异步处理完后，
 *    结果不为空时执行onResult方法，替代了onPostExecute。
 *    如果需要处理保留对象，需要重写handleReserve(Object reserve)方法。
 * 2、run方法返回null时，执行onError方法。
 * 
 */
public class CommonAsync extends AsyncTask<String, R.integer, Object>{
	/**
	 * 异步任务返回信息事件
	 */
	public static abstract class CommonAsyncListener{
		public abstract void onResult(Object result);
		/**
		 * 错误（run返回null时回调）
		 */
		public void onError(){};
		/**
		 * 销毁
		 */
		public void onDestory(){};
	}
	/**
	 * 可运行事件
	 */
	public static abstract class Runnable{
		/**
		 * 可用于保留错误消息，或者部分正确数据
		 */
		protected Object reserve;
		public abstract Object run();
		/**
		 * 停止运行，取消异步线程时调用
		 */
		public void stop(){};
		/**
		 * 处理保留对象，run执行完后在后台线程调用
		 */
		protected void handleReserve(Object reserve){};
	}
	
	public CommonAsync(Runnable runnable, CommonAsyncListener commonAsyncListener){
		mRunnable = runnable;
		mCommonAsyncListener = commonAsyncListener;
	}
	
	private Runnable mRunnable;
	private CommonAsyncListener mCommonAsyncListener;

	@Override
	protected Object doInBackground(String... params) {
		Object ret = null;
		// Read into a local so that destory clearing mRunnable from another thread cannot null it
		// between the check and the two calls.
		Runnable runnable = mRunnable;
		if(runnable != null){
			ret = runnable.run();
			//处理保留对象
			runnable.handleReserve(runnable.reserve);
		}
		return ret;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A cancelled AsyncTask gets onCancelled instead of this, so after destory neither
		// onResult nor onError fires.
		if(mCommonAsyncListener != null){
			if(result != null){
				mCommonAsyncListener.onResult(result);
			}
			else{
				mCommonAsyncListener.onError();
			}
		}
	}
	/**取消异步线程
	 */
	public void destory(){
		// Acts only while RUNNING; a pending or finished task is left untouched.
		if(getStatus().equals(Status.RUNNING))
		{
				if (mRunnable != null)
				{
					mRunnable.stop();
					mRunnable = null;
				}
				this.cancel(true);
		}
	}
}
