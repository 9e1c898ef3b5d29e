/*
 * Groups the download module's constants: per-file state codes for the shared download state map,
 * server and local storage paths, and values for passing messages between activities.
 * NetWorkConstant's paths are computed once, when that class is first used, so the app instance
 * must exist by then.
 */
package com.prirator.download.constant;

import com.prirator.studyfun.Configuration;
import com.prirator.studyfun.app.phone.StudyfunApp;

/** 
 * 类   名   称： DownloadConstant<br/>
 * 类   描   述：  Download文件夹的常量<br/>
 */
public class DownloadConstant {
	/**
	 * 功能描述：当前下载的状态
	 */
	public class DownloadStateConstant{
		public final static int INIT = 0;// 初始化
		public final static int DOWNLOADING = 1;// 下载中
		public final static int PAUSE = 2;// 暂停
	}
	
	/**
	 * 功能描述：网络状态常量
	 */
	public static class NetWorkConstant{
		public static String downPath = Configuration.getApiEndPointWithLocale();
		public final static String picPath = "/services/files/"; 
		public final static String savePath = StudyfunApp.current().getExternalFilesDir("pic").getAbsolutePath(); 
	}
	
	/**
	 * 功能描述：其他activity调用的常量,为了传递消息
	 */
	public class LocalActivityConstant{
		public final static String update_action = "updateUI";
		public final static boolean isTest = false;
	}
}
