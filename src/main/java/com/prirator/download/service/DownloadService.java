/*
 * Runs download commands for files under downPath, each on its own thread: start, toggle
 * pause/resume, resume-or-start ("test"), or delete. For a URL with no saved range records, it
 * reads the content length over HTTP, preallocates the local file, splits it into threadCount byte
 * ranges and saves them through Dao. Otherwise it reloads the saved ranges and their progress. A
 * Downloader per URL, cached in a static map, does the transfer and reports bytes through
 * mHandler. The handler adds up progress in DownloadMemory, detects completion and broadcasts
 * updates.
 */
package com.prirator.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.prirator.download.constant.DownloadConstant;
import com.prirator.download.dao.Dao;
import com.prirator.download.downloader.Downloader;
import com.prirator.download.entity.DownloadMemory;
import com.prirator.download.entity.DownloadThreadInfo;
import com.prirator.download.entity.FileState;
import com.prirator.download.entity.LoadInfo;
import com.prirator.studyfun.app.phone.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载服务
 */
public class DownloadService extends Service {

	private Dao dao;
	/**
	 * Number of byte ranges each file is split into; getLoadInfo divides the file size by it.
	 */
	private int threadCount = 3;
	/**
	 * Range lists per URL, filled by getLoadInfo and then read by the caller to save them and hand
	 * them to the Downloader.
	 */
	private HashMap<String, List<DownloadThreadInfo>> infos_memory;
	/**
	 * Static, so cached downloaders outlive a recreated service instance within the process; keyed
	 * by full URL and removed only by deleteData.
	 */
	private static Map<String, Downloader> downloaders = new HashMap<String, Downloader>();

	@Override
	public void onCreate() {
		super.onCreate();
		dao = new Dao(this);
		infos_memory = new HashMap<String, List<DownloadThreadInfo>>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart after the process was killed brings no intent, so no command.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		// Each command runs on a new thread so that HTTP and database work stays off the main
		// thread.
		String filename = intent.getStringExtra("filename");
		String flag = intent.getStringExtra("flag");
		new DownloadThread(filename, flag).start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Created while the service is constructed on the main thread, so messages are handled there
	 * and the shared size maps are updated from one thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 1 is a progress report: obj is the URL and arg1 the number of bytes just
			// written.
			if (msg.what == 1) {
				String url = (String) msg.obj;
				int length = msg.arg1;
				// These unboxings need map entries for the URL, which the start paths put before
				// calling download.
				int completeSize = DownloadMemory.completeSizes.get(url);// 当前下载长度
				int fileSize = DownloadMemory.fileSizes.get(url);// 完整文件大小
				completeSize = completeSize + length;
				String fileName = url.substring(url.lastIndexOf('/') + 1);// 存数据库已完成文件名
				DownloadMemory.completeSizes.put(url, completeSize);
				// Totals within one byte either way count as complete, e.g. for fileSize 1000,
				// totals of 999, 1000 and 1001 all match.
				if (completeSize == fileSize || completeSize == fileSize + 1 || completeSize + 1 == fileSize) {
					dao.delete(url);// 下载完成删除记录信息
					print("下载完成---------刪除" + fileName + "的左右线程下载记录");
					// The state map is keyed by file name, not URL, so the name is cut from the
					// URL's last path segment.
					DownloadMemory.state.put(fileName, DownloadConstant.DownloadStateConstant.INIT);

					// 插入文件完成表
					FileState fileState = new FileState(fileName, url, fileSize);
					dao.insertFileState(fileState, getApplicationContext());
					print("下载完成---------插入一条文件信息" + fileName);
					Toast.makeText(getApplicationContext(), fileName + getString(R.string.down_finish), Toast.LENGTH_SHORT)
							.show();
				}

				// Sent for every progress message, including the one that completes the file.
				Intent intent = new Intent();
				intent.setAction(DownloadConstant.LocalActivityConstant.update_action);
				intent.putExtra("completeSize", completeSize);
				intent.putExtra("url", url);
				sendBroadcast(intent);

			} else if (msg.what == 2) {
				Toast.makeText(getApplicationContext(), R.string.already_in_download, Toast.LENGTH_SHORT).show();
			} else if (msg.what == 3) {
				Toast.makeText(getApplicationContext(), R.string.cannot_get_file, Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4) {
				Toast.makeText(getApplicationContext(), R.string.file_is_notexit, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Carries one command's file name and flag from the intent to the worker thread.
	 */
	class DownloadThread extends Thread {

		private String filename;
		private String flag;

		public DownloadThread(String filename, String flag) {
			this.filename = filename;
			this.flag = flag;
		}

		@Override
		public void run() {
			// Flags are tested one by one; an unknown or null flag does nothing.
			if ("startDownload".equals(flag)) {// 开始下载
				if (DownloadMemory.state.get(filename) == null) {
					DownloadMemory.state.put(filename, DownloadConstant.DownloadStateConstant.INIT);
				}
				startDownload(filename);
			}
			if ("setState".equals(flag)) {// 切换下载状态
				setState(filename);
			}
			// "test" resumes saved progress or starts fresh, without startDownload's
			// already-downloading check.
			if ("test".equals(flag)) {
				if (DownloadMemory.state.get(filename) == null) {
					DownloadMemory.state.put(filename, DownloadConstant.DownloadStateConstant.INIT);
				}
				choiceState(filename);
			}
			if ("delete".equals(flag)) {
				String url = DownloadConstant.NetWorkConstant.downPath + "/" + filename;
				deleteData(url);
			}
		}
	}

	/**
	 * 开始下载
	 */
	private void startDownload(String filename) {
		// The URL built here is the key for the Dao records, downloaders and size maps.
		String downloadPath = DownloadConstant.NetWorkConstant.downPath + "/" + filename;
		String savePath = DownloadConstant.NetWorkConstant.savePath;
		// isNewDownload false means saved range records exist for this URL, and that case is reported
		// as already downloading.
		if (!dao.isNewDownload(downloadPath)) {
			mHandler.sendEmptyMessage(2);
		} else {
			LoadInfo loadInfo = getLoadInfo(downloadPath);
			if (loadInfo == null || loadInfo.getFileSize() <= 0) {
				mHandler.sendEmptyMessage(3);
			} else {
				// Saves the fresh ranges that getLoadInfo just built.
				dao.saveInfos(infos_memory.get(downloadPath), this);
				Downloader downloader = downloaders.get(downloadPath);
				if (downloader == null) {
					// A new downloader's sizes are zeroed first, then overwritten with the loaded
					// sizes just below.
					DownloadMemory.fileSizes.put(downloadPath, 0);
					DownloadMemory.completeSizes.put(downloadPath, 0);
					downloader = new Downloader(downloadPath, savePath, filename, threadCount, this, mHandler);
					downloaders.put(downloadPath, downloader);
				}

				// Both sizes are put before download so that the handler's first progress message
				// finds them; completeSize is 0 for a new download.
				DownloadMemory.fileSizes.put(downloadPath, loadInfo.getFileSize());
				DownloadMemory.completeSizes.put(downloadPath, loadInfo.getCompleteSize());
				downloader.download(infos_memory.get(downloadPath));
			}
		}

	}

	/**
	 * 执行下载
	 * 
	 * @param filename
	 */
	private void reStartDownload(String filename) {
		// Unlike startDownload, this goes ahead when saved records exist and resumes from each
		// range's stored progress.
		String downloadPath = DownloadConstant.NetWorkConstant.downPath + "/" + filename;
		String savePath = DownloadConstant.NetWorkConstant.savePath;
		Downloader downloader = downloaders.get(downloadPath);
		if (downloader == null) {
			downloader = new Downloader(downloadPath, savePath, filename, threadCount, this, mHandler);
			downloaders.put(downloadPath, downloader);
		}

		LoadInfo loadInfo = getLoadInfo(downloadPath);
		if (loadInfo == null || loadInfo.getFileSize() <= 0) {
			mHandler.sendEmptyMessage(3);
		} else {
			// Fresh ranges, built when no records were saved, are stored before any thread starts.
			if (dao.isNewDownload(downloadPath)) {
				dao.saveInfos(infos_memory.get(downloadPath), this);
			}
			DownloadMemory.fileSizes.put(downloadPath, loadInfo.getFileSize());
			DownloadMemory.completeSizes.put(downloadPath, loadInfo.getCompleteSize());
			downloader.download(infos_memory.get(downloadPath));
		}
	}

	/**
	 * Same path as reStartDownload, except that a failure to get the size returns silently with no
	 * toast.
	 */
	private void choiceState(String filename) {

		String downloadPath = DownloadConstant.NetWorkConstant.downPath + "/" + filename;
		String savePath = DownloadConstant.NetWorkConstant.savePath;

		Downloader downloader = downloaders.get(downloadPath);
		if (downloader == null) {
			downloader = new Downloader(downloadPath, savePath, filename, threadCount, this, mHandler);
			downloaders.put(downloadPath, downloader);
		}

		LoadInfo loadInfo = getLoadInfo(downloadPath);
		if (loadInfo == null) {
			return;
		}

		if (dao.isNewDownload(downloadPath)) {
			dao.saveInfos(infos_memory.get(downloadPath), this);
		}

		DownloadMemory.fileSizes.put(downloadPath, loadInfo.getFileSize());
		DownloadMemory.completeSizes.put(downloadPath, loadInfo.getCompleteSize());
		downloader.download(infos_memory.get(downloadPath));
	}

	/**
	 * Clears the saved range records, drops the cached downloader and zeroes the sizes held in
	 * memory; DownloadMemory.state and the local file are left as they are.
	 */
	public void deleteData(String url) {
		print("刪除" + url + "--------------");
		dao.delete(url);

		if (downloaders.get(url) != null) {
			print("删除" + url + "数据库信息");
			downloaders.remove(url);
		}

		if (DownloadMemory.completeSizes.get(url) != null) {
			DownloadMemory.completeSizes.put(url, 0);
			print("清空" + url + "已下载长度");
		}

		if (DownloadMemory.fileSizes.get(url) != null) {
			DownloadMemory.fileSizes.put(url, 0);
			print("清空" + url + "总长度");
		}
	}

	/**
	 * Returns total and completed sizes and puts the range list into infos_memory; returns null
	 * only when a new download's size can't be fetched.
	 */
	private LoadInfo getLoadInfo(String downloadPath) {
		if (!dao.isNewDownload(downloadPath)) {
			// Size is the sum of inclusive range lengths, e.g. ranges 0–332, 333–665 and 666–1000
			// give 333+333+335 = 1001.
			ArrayList<DownloadThreadInfo> infos = dao.getInfos(downloadPath);
			int size = 0;
			int completeSize = 0;
			for (DownloadThreadInfo info : infos) {
				completeSize += info.getCompleteSize();
				size += info.getEnd_pos() - info.getStart_pos() + 1;
			}
			infos_memory.put(downloadPath, infos);
			return new LoadInfo(size, completeSize, downloadPath);
		} else {
			int fileSize = init(downloadPath);
			if (fileSize != -1) {// 初始化成功
				// Example: fileSize 1000 with 3 threads gives range 333, so the ranges are 0–332
				// and 333–665, and the last range, 666–1000, takes the remainder of the integer
				// division.
				int range = fileSize / threadCount;
				ArrayList<DownloadThreadInfo> infos = new ArrayList<DownloadThreadInfo>();
				for (int i = 0; i < threadCount - 1; i++) {
					DownloadThreadInfo downloadThreadInfo = new DownloadThreadInfo(i, i * range, (i + 1) * range - 1, 0, downloadPath);
					infos.add(downloadThreadInfo);
				}
				DownloadThreadInfo downloadThreadInfo = new DownloadThreadInfo(threadCount - 1, (threadCount - 1) * range, fileSize, 0, downloadPath);
				infos.add(downloadThreadInfo);
				infos_memory.put(downloadPath, infos);
				// A new download starts with 0 bytes complete.
				return new LoadInfo(fileSize, 0, downloadPath);
			} else {
				return null;
			}
		}

	}

	/**
	 * Returns the content length. It returns -1 when the server gives no positive length, on a
	 * non-200/206 response or an exception.
	 */
	private int init(String downloadPath) {
		int fileSize = -1;
		HttpURLConnection conn = null;
		try {
			String savePath = DownloadConstant.NetWorkConstant.savePath;
			// The local file takes the URL's last path segment as its name.
			String fileName = downloadPath.substring(downloadPath.lastIndexOf("/") + 1);

			URL url = new URL(downloadPath);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200 || conn.getResponseCode() == 206) {
				// getContentLength is an int and is -1 when the server sends no length.
				fileSize = conn.getContentLength();// 根据响应获取文件大小
				if (fileSize <= 0) {
					mHandler.sendEmptyMessage(4);
					fileSize = -1;
				} else {
					File dir = new File(savePath);
					if (!dir.exists()) {
						dir.mkdir();// 生成目录
					}
					File file = new File(savePath, fileName);// 生成文件
					// Sets the file to its full length up front so that writes can land at any
					// offset; "rwd" writes content synchronously to the device.
					RandomAccessFile raf = new RandomAccessFile(file, "rwd");// 创建随机IO流
					try {
						raf.setLength(fileSize);// 设置本地文件长度
					} finally {
						raf.close();
					}
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return fileSize;

	}

	/**
	 * 设置状态
	 * 
	 * @param filename
	 */
	private void setState(String filename) {
		// Toggles between downloading and paused for a cached downloader, or restarts from scratch
		// when none is cached.
		String url = DownloadConstant.NetWorkConstant.downPath + "/" + filename;
		Downloader downloader = downloaders.get(url);
		if (downloader != null) {
			int state = DownloadMemory.state.get(filename);
			Log.d("ding", "state");
			// Pausing only records PAUSE in the state map; nothing else is called here.
			if (state == DownloadConstant.DownloadStateConstant.DOWNLOADING) {
				state = DownloadConstant.DownloadStateConstant.PAUSE;
				DownloadMemory.state.put(filename, state);
			} else if (state == DownloadConstant.DownloadStateConstant.PAUSE) {
				// Any other state, such as INIT, does nothing while a downloader is cached.
				reStartDownload(filename);
			}
		} else {
			// With no cached downloader, state is reset and reStartDownload resumes from saved
			// records if there are any.
			DownloadMemory.state.put(filename, DownloadConstant.DownloadStateConstant.INIT);
			reStartDownload(filename);
		}
	}

	private void print(String msg) {
		Log.d("DownloadService", msg);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
