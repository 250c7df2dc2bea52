package com.galmevia.api;

import android.content.Context;

import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

/**
 * Contract for an update backend, written against Umeng update types. A non-Umeng implementation
 * must still accept UpdateResponse and the Umeng listener types. GalmeVia keeps at most
 * one instance per mode, and each setting reaches only the instance active when it is set.
 */
public interface IDMSoftwareUpgrade {

	/**
	 * 设置App_key 如果目前的升级方案不需要key，可以为空实现
	 * @param appkey
	 */
	public void setAppkey(String appkey);
	/**
	* 设置渠道
	* @param channel - 渠道名称
	*/
	public void setChannel(String channel);
	
	/**
	 * 设置在wifi网络下才执行检查更新
	 * 参数: onlyWifi - true为只在wifi下提醒更新，false为任何网络环境都提醒更新。
	 */
	public void setUpdateOnlyWifi(boolean onlyWifi);
	
	//设置是否使用增量更新
	public void setDeltaUpdate(boolean area) ;
	
	/**
	 * 设置是否在提醒更新时自动弹出更新提示框。
	 * @param autopopup - true为开启， false为关闭。
	 */
	public void setUpdateAutoPopup(boolean autopopup);
	
	/**
	 * 是否支持显示丰富的消息通知。
	 * @param enable
	 */
	public void setRichNotification(boolean enable);
	
	/**
	 * 选择自动更新提示框的UI风格。
	 * @param style
	 */
	public void setUpdateUIStyle(int style);
	
	/**
	 * 设置检查更新监听器。
	 * @param listener - 检查更新的回调函数，供应用获取检查更新结果和返回码。
	 */
	public void setUpdateListener(UmengUpdateListener listener);
	
	/**
	 * 设置更新弹出框的按钮监听
	 * @param listener
	 */
	public void setDialogListener(UmengDialogButtonListener listener);
	
	/**
	 * Download progress listener. Like the other setters, it is forwarded only to the
	 * implementation selected by the current mode.
	 */
	public void setDownloadListener(UmengDownloadListener listener);

	/**
	 * 检查更新
	 * @param context
	 */
	public void update(Context context) ;
	
	//判断此次更新是否被选择忽略
	public boolean isIgnore(Context activity, UpdateResponse response) ;
	
	/**
	 * 弹出版本更新提示对话框。
	 * @param response
	 */
	public void showUpdateDialog(Context context, UpdateResponse response);
	
	/**
	 * 弹出强制更新的版本更新提示对话框。
	 * @param response
	 */
	public void showForceUpdateDialog(Context context, UpdateResponse response);
	
	/**
	 * 判断是否已经下载，如果文件存在，直接返回文件，否则，文件为空
	 * @param context
	 * @param response
	 */
	public File downloadedFile(Context context, UpdateResponse response);

	/**
	 * 调用升级的安装，注意，在执行此方法之前，需要判断文件public File downloadedFile(Context context, UpdateResponse response)的逻辑
	 * @param context
	 * @param file
	 */
	public void startInstall(Context context, File file);
	
	/**
	 * 开始下载
	 * @param response
	 */
	public void startDownload(Context context, UpdateResponse response);
	
	/**
	 * 手动更新
	 */
	public void forceUpdate(Context context);
}
