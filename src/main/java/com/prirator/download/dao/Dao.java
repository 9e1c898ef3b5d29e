package com.prirator.download.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prirator.download.entity.DownloadThreadInfo;
import com.prirator.download.entity.FileState;

import java.util.ArrayList;
import java.util.List;

/**
 * 类 名 称： Dao<br/>
 * 类 描 述： 下载记录的数据库操作<br/>
 * Every Dao shares one process-wide helper, so the threads of a download write through the same
 * connection; the database stays open for the life of the process.
 */
public class Dao {

	/**
	 * Built from the application context, so the shared helper never holds an Activity.
	 */
	private static DBHelper helper;

	public Dao(Context context) {
		// The lock stops two Daos created on different threads from building two helpers.
		synchronized (Dao.class) {
			if (helper == null) {
				helper = new DBHelper(context.getApplicationContext());
			}
		}
	}

	/**
	 * 查看数据库中是否有数据: true when no range record exists for the url
	 */
	public boolean isNewDownload(String url) {
		// Every call returns the same open database once it has been created.
		SQLiteDatabase database = helper.getWritableDatabase();
		Cursor cursor = database.rawQuery("select count(*) from download_info where url=?", new String[] { url });
		try {
			// count(*) always yields exactly one row, so moveToFirst cannot miss.
			cursor.moveToFirst();
			return cursor.getInt(0) == 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 保存下载的具体信息, one row per range
	 */
	public void saveInfos(List<DownloadThreadInfo> infos, Context context) {
		SQLiteDatabase database = helper.getWritableDatabase();
		// All range rows go in one transaction, so a crash cannot leave some ranges of a url saved
		// while others are missing.
		database.beginTransaction();
		try {
			for (DownloadThreadInfo info : infos) {
				ContentValues values = new ContentValues();
				values.put("thread_id", info.getThread_num());
				values.put("start_pos", info.getStart_pos());
				values.put("end_pos", info.getEnd_pos());
				values.put("complete_size", info.getCompleteSize());
				values.put("url", info.getUrl());
				database.insert("download_info", null, values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 得到下载具体信息
	 */
	public ArrayList<DownloadThreadInfo> getInfos(String url) {
		ArrayList<DownloadThreadInfo> list = new ArrayList<DownloadThreadInfo>();
		SQLiteDatabase database = helper.getWritableDatabase();
		// Sorted by thread_id, so the list follows the thread numbers.
		Cursor cursor = database.rawQuery(
				"select thread_id, start_pos, end_pos, complete_size, url from download_info where url=? order by thread_id",
				new String[] { url });
		try {
			while (cursor.moveToNext()) {
				// Columns are read by position, in the order of the select list.
				list.add(new DownloadThreadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
						cursor.getString(4)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 更新数据库中的下载信息
	 */
	public void updateInfos(int threadId, int completeSize, String url, Context context) {
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("complete_size", completeSize);
		// If no row matches, nothing changes; if several rows share thread_id and url, all are
		// updated.
		database.update("download_info", values, "thread_id=? and url=?",
				new String[] { String.valueOf(threadId), url });
	}

	/**
	 * 下载完成后删除数据库中的数据
	 */
	public void delete(String url) {
		SQLiteDatabase database = helper.getWritableDatabase();
		// Only range records are removed; file_state rows for the url stay.
		database.delete("download_info", "url=?", new String[] { url });
	}

	/**
	 * 插入一条下载完成的文件信息
	 */
	public void insertFileState(FileState fileState, Context context) {
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("file_name", fileState.getFileName());
		values.put("url", fileState.getUrl());
		values.put("file_size", fileState.getFileSize());
		// file_state has no unique key, so saving the same url twice adds two rows.
		database.insert("file_state", null, values);
	}

	/**
	 * Called by each download thread when it ends while its siblings may still write, so the
	 * shared database is left open.
	 */
	public void closeDb() {
	}

	private static class DBHelper extends SQLiteOpenHelper {

		private static final String DB_NAME = "download.db";
		private static final int VERSION = 1;

		DBHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table download_info(_id integer primary key autoincrement, thread_id integer, "
					+ "start_pos integer, end_pos integer, complete_size integer, url text)");
			db.execSQL("create table file_state(_id integer primary key autoincrement, file_name text, url text, "
					+ "file_size integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only version 1 exists so far.
		}
	}
}
