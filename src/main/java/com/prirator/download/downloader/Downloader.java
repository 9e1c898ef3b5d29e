/*
 * Downloads one file in byte ranges on parallel threads. Each thread fetches its range with an
 * HTTP Range request and writes it at the matching offset of a shared local file. download takes
 * one DownloadThreadInfo per range, sets the file's entry in the shared DownloadMemory.state map
 * to DOWNLOADING under that map's lock, and starts a DownloadThread for each record. Each thread
 * resumes at start_pos plus completeSize, saves progress through dao after every chunk and reports
 * to mHandler. It stops when the file's state becomes PAUSE. The URL's last path segment serves as
 * both the state key and the local file name.
 */
package com.prirator.download.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prirator.download.constant.DownloadConstant;
import com.prirator.download.dao.Dao;
import com.prirator.download.entity.DownloadMemory;
import com.prirator.download.entity.DownloadThreadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 类 名 称： Downloader<br/>
 * 类 描 述： 下载管理类<br/>
 */
public class Downloader {
	private String downloadPath;                // 下载地址
	private String savePath;                    // 保存路径
	private String filename;                    // 文件名是什么
	private int threadCount;                    // 线程个数
	private Context mContext;
	private Handler mHandler;                   // 向UI主线程更新状态
	/**
	 * Shared by all threads this instance starts. Each thread updates progress through it and
	 * closes it when it ends.
	 */
	private Dao dao;                            // 操作数据库的类

	/**
	 * 构造函数初始化
	 *
	 * @param downloadPath String
	 * @param savePath     String
	 * @param filename     String
	 * @param threadCount  int
	 * @param mContext     Context
	 * @param mHandler     Handler
	 */
	public Downloader(String downloadPath, String savePath, String filename,
					  int threadCount, Context mContext, Handler mHandler) {
		super();
		this.downloadPath = downloadPath;
		this.savePath = savePath;
		this.filename = filename;
		this.threadCount = threadCount;
		this.mContext = mContext;
		this.mHandler = mHandler;
		this.dao = new Dao(mContext);
	}

	/**
	 * 功能描述：：启动多个线程，开始下载
	 *
	 * @param list List<DownloadThreadInfo>
	 */
	public void download(List<DownloadThreadInfo> list) {
		// The list must not be empty, and all records are taken to share one URL, since the key
		// comes from the last record.
		String key = null;                                                                                     // URL地址
		for (DownloadThreadInfo downloader : list) {
			key = downloader.getUrl();
		}
		String downloadHttp = key.substring(key.lastIndexOf("/") + 1);                                         // 根据URL切割，取得文件名
		// Locking the map makes the check and the switch to DOWNLOADING one step for callers that
		// also lock it, so a second call during a download starts no duplicate threads.
		synchronized (DownloadMemory.state) {
			// The map must already hold an entry for this file name, because the Integer is
			// unboxed to int.
			int state = DownloadMemory.state.get(downloadHttp);                                                 // 根据URL名字，得到当前下载的状态
			if (state == DownloadConstant.DownloadStateConstant.DOWNLOADING) {                                  // 正在下载中，就不进入下载线程
				return;
			} else {                                                                                            // 新建任务
				DownloadMemory.state.put(downloadHttp, DownloadConstant.DownloadStateConstant.DOWNLOADING);     // 该任务放入下载队列
				for (DownloadThreadInfo downloader : list) {
					new DownloadThread(downloader.getThread_num(), downloader.getStart_pos(),
							downloader.getEnd_pos(), downloader.getCompleteSize(), downloader.getUrl(),
							mContext).start();
				}
			}
		}
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	private void print(String msg) {
		Log.d("Downloader", msg);
	}

	/**
	 * 类   名   称： DownloadThread<br/>
	 * 类   描   述： 下载线程类<br/>
	 */
	class DownloadThread extends Thread {
		private int thread_num;                                    // 当前第几个线程
		private int start_pos;                                    // 开始下载点
		private int end_pos;                                    // 结束下载点
		/**
		 * Bytes of this range already written. It starts from the stored record and grows with
		 * each chunk.
		 */
		private int completeSize;                                // 下载完成大小
		private String urlstr;                                    // 下载地址
		private Context mContext;

		public DownloadThread(int thread_num, int start_pos, int end_pos,
							  int completeSize, String urlstr, Context mContext) {
			this.thread_num = thread_num;
			this.start_pos = start_pos;
			this.end_pos = end_pos;
			this.completeSize = completeSize;
			this.urlstr = urlstr;
			this.mContext = mContext;
		}

		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile threadfile = null;
			InputStream inStream = null;
			// 通过下载地址截取到要保存的本地文件名称
			File file = new File(DownloadConstant.NetWorkConstant.savePath, urlstr.substring(urlstr.lastIndexOf('/') + 1));// 下载文件
			try {
				// 新建HTTP请求，打开链接
				URL url = new URL(urlstr);
				conn = (HttpURLConnection) url.openConnection();
				// 设置连接属性
				constructConn(conn);
				System.out.println("responseCode:" + conn.getResponseCode());
				// Only 200 or 206 proceed. Any other status ends the thread without writing
				// anything or changing the file's state.
				if (conn.getResponseCode() == 200 || conn.getResponseCode() == 206) {
					// 我们建立个随机文件，根据不同的线程下载指定的内容
					threadfile = new RandomAccessFile(file, "rwd");
					// 开始下载的地方加上已经下载的大小就是继续写入的位置
					threadfile.seek(start_pos + completeSize);
					// 取到返回的流
					inStream = conn.getInputStream();
					// 读取缓冲区
					byte[] buffer = new byte[4096];
					// The file is opened in "rwd" mode, so each write reaches storage before dao
					// records the larger completeSize. This keeps the saved offset from getting
					// ahead of the data on disk.
					int length = -1;
					// 开始从流里面读信息
					while ((length = inStream.read(buffer, 0, buffer.length)) != -1) {
						// 写入文件
						threadfile.write(buffer, 0, length);
						// 完成的总共大小
						completeSize += length;
						// 数据的更新下载的当前点和下载完成的大小
						dao.updateInfos(thread_num, completeSize, urlstr, mContext);
						Message message = Message.obtain();
						message.what = 1;
						message.obj = urlstr;
						// arg1 holds only this chunk's byte count, not the running total, so the
						// receiver must add the counts up.
						message.arg1 = length;
						// 通知UI更新进度
						mHandler.sendMessage(message);
						// The pause check runs after the chunk is written and saved, so stopping
						// loses no data and a resume starts exactly at the saved offset.
						String key = urlstr.substring(urlstr.lastIndexOf('/') + 1);
						// 监听当前下载下载的状态
						if (DownloadMemory.state.get(key) == DownloadConstant.DownloadStateConstant.PAUSE) {
							print(key + "线程" + thread_num + "已暂停");
							break;
						}
					}
					String key = urlstr.substring(urlstr.lastIndexOf('/') + 1);
					// Accepts an inclusive or an exclusive end. For start 1000, end 1999 and 1000
					// bytes done, start plus size is 2000, which matches end plus one. Both
					// branches only log.
					if (end_pos + 1 == start_pos + completeSize || end_pos == start_pos + completeSize) {// 判断下载成功
						// 日志
						print(Integer.toString(end_pos) + "--------------endPosition");
						print(Integer.toString(start_pos) + "--------------startPosition");
						print(Integer.toString(completeSize) + "--------------compeleteSize");
						print(key + "线程：" + Integer.toString(thread_num) + " 下载完毕");
					} else {
						// 日志
						print(Integer.toString(end_pos) + "--------------endPosition");
						print(Integer.toString(start_pos) + "--------------startPosition");
						print(Integer.toString(completeSize) + "--------------compeleteSize");
						print("线程：" + Integer.toString(thread_num) + " 未下载完！");
					}
				}
			} catch (Exception e) {
				// Any failure, including a connect timeout, leaves the file marked PAUSE, so
				// download can start it again; only DOWNLOADING blocks a restart.
				e.printStackTrace();
				// 连接中断：置为暂停，可再次点击继续下载，并提示用户
				DownloadMemory.state.put(urlstr.substring(urlstr.lastIndexOf('/') + 1), DownloadConstant.DownloadStateConstant.PAUSE);
				mHandler.sendEmptyMessage(3);
			} finally {
				try {
					if (inStream != null) {
						inStream.close();
						threadfile.close();
					}
					conn.disconnect();
					// Each thread closes the shared dao when it ends, whether it finished, paused
					// or failed.
					dao.closeDb();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 功能描述：设置连接属性 conn
		 *
		 * @param conn HttpURLConnection
		 * @throws IOException IOException
		 */
		private void constructConn(HttpURLConnection conn) throws IOException {
			// 设置超时间为5秒
			conn.setConnectTimeout(5 * 1000);
			// 设置请求方式
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("Referer", urlstr);
			conn.setRequestProperty("Charset", "UTF-8");
			// 得到开始下载的具体位置
			int startPosition = start_pos + completeSize;
			// 然后在从目前的点开到结束点，继续下载就行
			conn.setRequestProperty("Range", "bytes=" + startPosition + "-" + end_pos);
			// 设置用户代理
			conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			// 建立连接
			conn.setRequestProperty("Connection", "Keep-Alive");
			// The Range header asks for start_pos+completeSize through end_pos inclusive; for
			// example, start 1000 with 300 bytes done and end 1999 gives bytes=1300-1999. A
			// connect failure or a 5-second timeout throws into run.
			conn.connect();
		}

	}

}
