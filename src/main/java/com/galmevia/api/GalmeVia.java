/*
 * Exposes one shared facade that forwards every update operation to a backend chosen by the
 * current mode: the Umeng-based implementation for UMENG, otherwise GalmeViaImpl. Each public
 * method calls getImpl() afresh, so the backend is picked on every call, and each backend is
 * created once on first use and then kept in its own field. Settings such as app key, channel and
 * listeners reach only the backend that is active when they are set, so setmUpdateModeType must
 * come before configuration. A backend selected by a later mode change has seen none of the
 * earlier settings. For manual handling, check downloadedFile before choosing startInstall or
 * startDownload.
 */
package com.galmevia.api;

import android.content.Context;

import com.galmevia.impl.GalmeViaImpl;
import com.galmevia.impl.UMengSoftwareUpgradeImpl;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class GalmeVia {
	/**
	 * Created once when the class loads and handed out by getInstance.
	 */
	private static GalmeVia instance = new GalmeVia();
	public static GalmeVia getInstance(){
		return instance;
	}
	
	public enum UpdateModeType{
		DM,
		UMENG
	}
	
	/**
	 * Defaults to DM, so until setmUpdateModeType is called every call goes to the GalmeViaImpl
	 * backend.
	 */
	private UpdateModeType mUpdateModeType = UpdateModeType.DM;
	public UpdateModeType getmUpdateModeType() {
		return mUpdateModeType;
	}
	public void setmUpdateModeType(UpdateModeType mUpdateModeType) {
		this.mUpdateModeType = mUpdateModeType;
	}
	
	//友盟升级实现
	private IDMSoftwareUpgrade UmengSoftwareUpdate;
	//DM升级实现
	private IDMSoftwareUpgrade DMSoftwareUpdate;
	
	
	
	/**
	 * 获取实现
	 * @return
	 */
	public IDMSoftwareUpgrade getImpl(){
		// Only UMENG selects the Umeng backend and every other value takes the default branch; for
		// example, with UMENG the first call creates UMengSoftwareUpgradeImpl and later calls
		// return that same object.
		switch (getmUpdateModeType()) {
		case UMENG:
			if(UmengSoftwareUpdate==null)	
				UmengSoftwareUpdate = new UMengSoftwareUpgradeImpl();
			return UmengSoftwareUpdate;
		default:
			if(DMSoftwareUpdate==null)	
				DMSoftwareUpdate = new GalmeViaImpl();
			return DMSoftwareUpdate;
		}
	}
	
	/**
	 * 设置App_key
	 * @param appkey
	 */
	public void setAppkey(String appkey) {
		// Stored only on the backend active now; switching mode afterwards leaves the other
		// backend without this key.
		getImpl().setAppkey(appkey);
	}
	/**
	* 设置渠道
	* @param channel
	*/
	public void setChannel(String channel){
		getImpl().setChannel(channel);
	}
	
	
	/**
	 * 设置在wifi网络下才执行检查更新
	 * 参数: onlyWifi - true为只在wifi下提醒更新，false为任何网络环境都提醒更新。
	 */
	public void setUpdateOnlyWifi(boolean onlyWifi){
		getImpl().setUpdateOnlyWifi(onlyWifi);
	}
	
	//设置是否使用增量更新
	public void setDeltaUpdate(boolean area) {
		getImpl().setDeltaUpdate(area);
	}
	
	/**
	 * 设置是否在提醒更新时自动弹出更新提示框。
	 * @param autopopup - true为开启， false为关闭。
	 */
	public void setUpdateAutoPopup(boolean autopopup){
		getImpl().setUpdateAutoPopup(autopopup);
	}
	
	/**
	 * 是否支持显示丰富的消息通知。
	 * @param enable
	 */
	public void setRichNotification(boolean enable){
		getImpl().setRichNotification(enable);
	}
	
	/**
	 * 选择自动更新提示框的UI风格。
	 * @param style
	 */
	public void setUpdateUIStyle(int style){
		getImpl().setUpdateUIStyle(style);
	}
	
	
	/**
	 * 设置检查更新监听器。
	 * @param listener - 检查更新的回调函数，供应用获取检查更新结果和返回码。
	 */
	public void setUpdateListener(UmengUpdateListener listener){
		getImpl().setUpdateListener(listener);
	}
	
	/**
	 * 设置更新弹出框的按钮监听
	 * @param listener: 由开发者自己设置
	 */
	public void setDialogListener(UmengDialogButtonListener listener){
		getImpl().setDialogListener(listener);
	}
	
	/**
	 * 设置下载过程监听
	 * @param listener
	 */
	public void setDownloadListener(UmengDownloadListener listener){
		getImpl().setDownloadListener(listener);
	}
	
	
	
	
	
	/**
	 * 检查更新
	 * @param context
	 */
	public void update(Context context) {
		getImpl().update(context);
	}
	
	//判断此次更新是否被选择忽略
	public boolean isIgnore(Context activity, UpdateResponse response) {
		return getImpl().isIgnore(activity, response);
	}
	
	/**
	 * 弹出版本更新提示对话框。
	 * @param response
	 */
	public void showUpdateDialog(Context context, UpdateResponse response) {
		getImpl().showUpdateDialog(context, response);
	}
	
	
	/**
	 * 弹出强制更新的版本更新提示对话框。
	 * @param response
	 */
	public void showForceUpdateDialog(Context context, UpdateResponse response) {
		getImpl().showForceUpdateDialog(context, response);
	}
	
	/**
	 * 判断是否已经下载，返回需要找的File
	 * @param context
	 * @param response
	 */
	public File downloadedFile(Context context, UpdateResponse response) {
		// Per the interface contract this is null when nothing is downloaded yet, so test it
		// before passing it to startInstall.
		return getImpl().downloadedFile(context, response);
	}
	
	/**
	 * 调用升级的安装，注意，在执行此方法之前，需要判断文件downloadedFile(context, response)的逻辑
	 * @param context
	 * @param file
	 */
	public void startInstall(Context context, File file) {
		getImpl().startInstall(context, file);
	}
	
	/**
	 * 开始下载
	 * @param response
	 */
	public void startDownload(Context context, UpdateResponse response){
		getImpl().startDownload(context, response);
	}
	
	/**
	 * 手动更新
	 */
	public void forceUpdate(Context context){
		getImpl().forceUpdate(context);
	}
	
}
