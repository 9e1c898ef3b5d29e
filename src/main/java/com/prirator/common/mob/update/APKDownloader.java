/*
 * Downloads an APK on a background thread into a timestamped file and reports progress to a
 * listener on the handler's thread. Callers set the expected byte count with setDownloadLength
 * before calling downloadAPK, and may set cancelDownload while it runs. Afterwards they show
 * percentages with createDownloadDialog and pass the finished path to startInstallAPKActivity. The
 * worker thread and the caller share cancelDownload, downloadLength, file and apkFileName.
 */
package com.prirator.common.mob.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class APKDownloader {

		/**
		 * 标记是否取消下载
		 */
		private boolean cancelDownload = false;
		/**
		 * APK实际大小
		 */
		private int downloadLength;
		
		private File file;

		private String apkFileName;
		
		/**
		 * 使用handler来处理，用于向主线程发送UI更新请求
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int count = msg.what;
				if(count > 0){
					// The 100L widens the product to long: 30,000,000 bytes times 100 would
					// overflow an int. For example, 512 of 2048 bytes gives 25 percent.
					downloadAPKListener.downloading((int) (count*100L/downloadLength));
					if(count == downloadLength){
						downloadAPKListener.finishDownload(apkFileName);
					}
				}else{
					downloadAPKListener.finishDownload(null);
				}
				
				super.handleMessage(msg);
			}
		};
		
		private DownloadAPKListener downloadAPKListener;
		
		/**
		 * 下载APK的监听器
		 */
		public static interface DownloadAPKListener{
			public void beginDownload(int apkSize);
			public void downloading(int count);
			public void finishDownload(String apkFilePath);
		}
		
		public void setDownloadAPKListener(DownloadAPKListener downloadAPKListener){
			this.downloadAPKListener = downloadAPKListener;
		}
		
		/**
		 * 从服务器下载APK至本地
		 * @param downloadUrl
		 * @param savePath
		 */
		public void downloadAPK(final String downloadUrl,final String savePath,DownloadAPKListener listener){
			// A null listener keeps the one from setDownloadAPKListener; one of them must be set,
			// or the beginDownload call fails.
			if(listener != null){
				downloadAPKListener = listener;
			}
			
			// The listener is told 100 because progress is reported as a percentage.
			int apkSize = 100;
			downloadAPKListener.beginDownload(apkSize);
			
			new Thread(){
				@Override
				public void run() {
					InputStream in = null;
					OutputStream out = null;
					File directoryFile = new File(savePath);
					if(!directoryFile.exists()){
						directoryFile.mkdirs();
					}
					try {
						// Without a positive expected length from setDownloadLength, the download
						// ends at once with finishDownload(null).
						if(downloadLength <= 0){
							handler.sendEmptyMessage(-1);
							return;
						}
						if(cancelDownload){
							cancelDownload();
						}
						URL url = new URL(downloadUrl);
						URLConnection conn = url.openConnection();
						// Asking for uncompressed data keeps the received byte count comparable
						// with downloadLength.
						conn.setRequestProperty("Accept-Encoding", "identity");//禁止压缩 
						conn.setReadTimeout(8000);
						in = conn.getInputStream();
						if(cancelDownload){
							cancelDownload();
						}
						
						int readLength = 0;
						// The name is joined directly onto savePath, so savePath needs a trailing
						// separator to place the file inside that directory.
						file = new File(savePath + System.currentTimeMillis()+".apk");
						apkFileName = file.getAbsolutePath();
						out = new FileOutputStream(file);
						byte[] bf = new byte[1024];
						int len = 0;
						while ((len = in.read(bf)) > 0) {
							if(cancelDownload){
								cancelDownload();
								return;
							}
							out.write(bf, 0, len);
							readLength = readLength + len;
							// Receiving more bytes than expected counts as a failure.
							if(readLength > downloadLength){
								handler.sendEmptyMessage(-1);
								throw new RuntimeException();
							}
							handler.sendEmptyMessage(readLength);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}finally{
						try {
							if (out != null)
								out.close();
							if (in != null)
								in.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		}

		/**
		 * Deletes the partial file and makes the handler report finishDownload(null).
		 */
		private void cancelDownload() {
			if(file!= null && file.exists()){
				file.delete();
			}
			handler.sendEmptyMessage(-1);
		}
		
		public ProgressDialog createDownloadDialog(Context context, String title) {
			ProgressDialog downloadDialog = new ProgressDialog(context);
			downloadDialog.setTitle(title);
			downloadDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			return downloadDialog;
		}
		
		public void startInstallAPKActivity(Context context,String apkFilePath){
			Intent i = new Intent();
			// NEW_TASK lets a context that is not an Activity start the installer.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(new File(apkFilePath)),"application/vnd.android.package-archive");
			context.startActivity(i);
		}

		public int getDownloadLength() {
			return downloadLength;
		}

		public void setDownloadLength(int downloadLength) {
			this.downloadLength = downloadLength;
		}

		public boolean isCancelDownload() {
			return cancelDownload;
		}

		public void setCancelDownload(boolean cancelDownload) {
			this.cancelDownload = cancelDownload;
		}

}
