package com.prirator.support.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具，可输出到 Logcat 及本地日志文件
 */
public class Log {
	// 日志级别 [verbose: 1 warn:2 info:3 debug:4 error: 5]
	public static final int V = 1;
	public static final int W = 2;
	public static final int I = 3;
	public static final int D = 4;
	public static final int E = 5;
	private static final int P = Integer.MAX_VALUE;

	// 写入本地文件的最低日志级别
	public static int Level = D;

	private static boolean debug = false; // false 不输出调试信息

	private static final int LOG_MAX_SIZE = 6 * 1024 * 1024; // 最大日志文件的大小
																// 6M
	private static String logFileDir = ""; // 默认存放路径
	private static int logFileSaveDays = 7;// 日志文件保存的天数
	private static String currentLogFileName = "";

	private static final SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyyMMdd", Locale.getDefault());
	private static final SimpleDateFormat nowFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	/**
	 * 启动新日志文件标识，将以序号方式分割日志文件
	 */
	private static boolean IfStartNewLog = false;

	/** 是否将日志存放到本地 **/
	private static boolean logLocal = false;

	// 日志写入队列
	private static LogQueueThread logQueue;

	private static Context logContext = null;

	public final static void startNewLog() {
		IfStartNewLog = true;
	}

	public final static void setDebugMode(boolean flag) {
		debug = flag;
	}

	/**
	 * if is logging local log file
	 * 
	 * @param context
	 * @param dirName
	 *            日志存放的文件夹
	 * @param saveDays
	 *            表示大于多少天的日志文件都将被删除
	 */
	public final static void setLocalLogFileOutput(Context context,
			String dirName, int saveDays) {
		logContext = context;
		// The directory lives under the app-specific external files dir, named by dirName.
		logFileDir = logContext.getExternalFilesDir(dirName).getAbsolutePath();
		logFileSaveDays = saveDays;
		logLocal = true;
		logQueue = new LogQueueThread("logQueue");

		// 启动日志采集线程，删除过期的日志文件
		new LogCollectorThread("LogCollector");
	}

	private static String getMessage(Throwable ex) {
		StringBuilder message = new StringBuilder();
		StackTraceElement[] element = ex.getStackTrace();
		message.append("\n");
		message.append(ex.toString()).append("\n");
		for (StackTraceElement stack : element) {
			message.append(stack.getClassName()).append(".");
			message.append(stack.getMethodName()).append("[");
			message.append(stack.getLineNumber()).append("]").append("\n");
		}

		// Only the cause's own text is appended here, not its trace.
		if (ex.getCause() != null) {
			message.append("Caused by: ").append(ex.getCause());
		}

		return message.toString();
	}

	private static String getCurrTimeDir() {
		synchronized (sdf) {
			return sdf.format(new Date());
		}
	}

	/**
	 * 获取日志文件的创建日期
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getFileNameCreateDate(String fileName) {
		// This keeps the text before the last underscore. For yyyyMMdd_3.log it gives yyyyMMdd. A
		// name without an underscore throws, and run() swallows the exception.
		return fileName.substring(0, fileName.lastIndexOf("_"));
	}

	/**
	 * 获取日志文件的末尾的序号
	 * 
	 * @param fileName
	 * @return
	 */
	public static int getFileNameLastCount(String fileName) {
		// This is the text between the last underscore and the last dot. For yyyyMMdd_3.log it
		// gives 3.
		return Integer.parseInt(fileName.substring(fileName.lastIndexOf("_")
				+ 1, fileName.lastIndexOf(".")));
	}

	/**
	 * logQueue is only created in setLocalLogFileOutput, so that call must come first. Entries run
	 * in posting order on the single queue thread, so file writes never overlap.
	 */
	public final static void i(final String tag, final String msg) {
		logQueue.postRunnable(new Runnable() {
			@Override
			public void run() {

				if (debug) {
					android.util.Log.i(tag, msg);
				}
				// An entry is written when Level is at or below its constant. With Level = D (4),
				// only d, e and print reach the file; i (3), w (2) and v (1) do not. The numbering
				// is not in Logcat's severity order.
				if (logLocal && Level <= I) {
					LogFile.writeLog(tag, msg);
				}
			}
		});
	}

	public final static void i(String tag, Exception ex) {
		i(tag, getMessage(ex));
	}

	public final static void e(final String tag, final String msg) {
		logQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (debug) {
					android.util.Log.e(tag, msg);
				}
				if (logLocal && Level <= E) {
					LogFile.writeLog(tag, msg);
				}
			}
		});
	}

	public final static void e(String tag, Exception ex) {
		e(tag, getMessage(ex));
	}

	public final static void w(final String tag, final String msg) {
		logQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (debug) {
					android.util.Log.w(tag, msg);
				}
				if (logLocal && Level <= W) {
					LogFile.writeLog(tag, msg);
				}
			}
		});
	}

	public final static void w(String tag, Exception ex) {
		w(tag, getMessage(ex));
	}

	public final static void v(final String tag, final String msg) {
		logQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (debug) {
					android.util.Log.v(tag, msg);
				}
				if (logLocal && Level <= V) {
					LogFile.writeLog(tag, msg);
				}
			}
		});
	}

	public final static void v(String tag, Exception ex) {
		v(tag, getMessage(ex));
	}

	public final static void d(final String tag, final String msg) {
		logQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (debug) {
					android.util.Log.d(tag, msg);
				}
				if (logLocal && Level <= Log.D) {
					LogFile.writeLog(tag, msg);
				}
			}
		});
	}

	public final static void d(String tag, Exception ex) {
		d(tag, getMessage(ex));
	}

	public final static void print(final String tag, final String msg) {
		logQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (debug) {
					android.util.Log.e(tag, msg);
				}
				// P is Integer.MAX_VALUE, so this test always passes. print() reaches the file
				// whenever logLocal is set, whatever Level is.
				if (logLocal && Level <= P) {
					LogFile.writeLog(tag, msg);
				}
			}
		});
	}

	public final static void print(String tag, Exception ex) {
		print(tag, getMessage(ex));
	}

	public final static void print(String tag, Throwable t) {
		print(tag, getMessage(t));
	}

	private static class LogFile {
		private static final String TAG = "LogFile";

		private static void print(String msg) {
			if (Level <= P) {
				android.util.Log.e(TAG, msg);
			}
		}

		public static void writeLog(String tag, String msg) {

			File file = getFile();
			if (file != null) {
				// The file is opened in append mode and closed for every entry, also when a write
				// fails, so each line is on disk before the next is posted.
				try (FileWriter fw = new FileWriter(file, true);
						BufferedWriter outStream = new BufferedWriter(fw)) {
					Date now = new Date();

					// 每条日志另起一行，并加上时间
					outStream.append("\r\n");

					outStream.append(nowFormat.format(now) + " " + tag + " "
							+ msg);
					outStream.append("\r\n");

					outStream.flush();

				} catch (IOException e) {
					print("write log error, " + e.getMessage());
				}
			} else {
				print("write log error, due to the file dir is error");
			}

		}

		/**
		 * 获取当天的日志文件，文件不存在则新建；当天文件超过最大大小时，改用带序号的新日志文件。
		 * 
		 * @return 日志文件，存放路径未设置时为 null
		 */
		private static final File getFile() {
			// Files are named by day and sequence number, as yyyyMMdd_N.log. currentLogFileName is
			// reassigned to the day's _0 name on every call, then to the file in use, and an empty
			// logFileDir means no path has been set, so null is returned.
			File file = "".equals(logFileDir) ? null : new File(currentLogFileName = logFileDir
					+ File.separator + getCurrTimeDir() + "_0.log");
			if (file != null) {
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException ex) {
						print("create file error , " + ex.getMessage());
					}
				}
				// 如果文件大小超过上限，则切换到新的日志文件
				else if (!IfStartNewLog) {
					// 6 * 1024 * 1024 = 6291456 bytes. A file at or above this size triggers the
					// switch.
					if (file.length() >= LOG_MAX_SIZE) {
						// Nothing resets IfStartNewLog. Once it is set, by this or by
						// startNewLog(), every later call that finds the _0 file takes the branch
						// below.
						IfStartNewLog = true;
						return getFile();
					}
				} else {
					// The sequence number is taken from currentLogFileName plus one, and rises
					// past each file that has reached the size limit: _1, then _2 and so on.
					do {
						file = new File(logFileDir + File.separator
								+ getCurrTimeDir() + "_"
								+ (getFileNameLastCount(currentLogFileName) + 1)
								+ ".log");
						currentLogFileName = file.getPath();
					} while (file.length() >= LOG_MAX_SIZE);
				}
			}

			return file;
		}

	}

	/**
	 * 启动时开辟线程收集日志，删除过期的日志文件
	 */
	public static class LogCollectorThread extends Thread {
		public LogCollectorThread(String threadName) {
			setName(threadName);
			start();
		}

		/**
		 * 处理日志文件,查找过期的日志，并删除
		 */
		private void handleLog() {
			File file = new File(logFileDir);
			if (file.isDirectory()) {
				File[] childs = file.listFiles();
				for (File childFile : childs) {
					String fileName = childFile.getName();
					String createDateStr = getFileNameCreateDate(fileName);

					if (canDeleteSDLog(createDateStr)) {
						childFile.delete();
					}
				}
			}
		}

		public boolean canDeleteSDLog(String createDate) {
			Calendar calendar = Calendar.getInstance();
			// For saveDays 7, the cutoff is now minus 7 days, at the current time of day. Only
			// dates strictly before it are deleted.
			calendar.add(Calendar.DAY_OF_MONTH, logFileSaveDays * -1);
			// 保留时间之前的日志删除
			Date oldDate = calendar.getTime();

			boolean flag = false;
			try {
				// A prefix that does not parse as yyyyMMdd leaves flag false, so the file is kept.
				Date createDate1;
				synchronized (sdf) {
					createDate1 = sdf.parse(createDate);
				}
				flag = createDate1.before(oldDate);
			} catch (ParseException e) {

			}
			return flag;
		}

		@Override
		public void run() {
			try {
				this.handleLog();
			} catch (Exception e) {
			}
		}

	}

	public static class LogQueueThread extends Thread {
		public Handler handler;
		private final Object handlerSyncObject = new Object();
		public Looper looper;

		public LogQueueThread(String threadName) {
			setName(threadName);
			start();
		}

		public void postRunnable(Runnable runnable) {
			postRunnable(runnable, 0);
		}

		public void postRunnable(Runnable runnable, int delay) {
			// The handler is created on the queue thread after start(). An early caller blocks
			// here until run() has built it.
			if (handler == null) {
				try {
					synchronized (handlerSyncObject) {
						// 在锁内再次检查，避免错过 notify 而一直等待
						while (handler == null) {
							handlerSyncObject.wait();
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (handler != null) {
				if (delay <= 0) {
					handler.post(runnable);
				} else {
					handler.postDelayed(runnable, delay);
				}
			}
		}

		@Override
		public void run() {
			Looper.prepare();
			looper = Looper.myLooper();
			handler = new Handler();
			// The notify must come after the handler is assigned, so that waiting posters see a
			// non-null handler; every waiting poster is woken.
			synchronized (handlerSyncObject) {
				handlerSyncObject.notifyAll();
			}
			// This blocks for the life of the thread. Nothing quits the looper.
			Looper.loop();

		}

	}

}
