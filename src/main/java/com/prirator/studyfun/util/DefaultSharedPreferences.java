/*
 * Wraps one private preferences file for typed reads and writes. getInstance builds a new wrapper
 * on each call. Reads return the stored value or the given default. Each put or remove is
 * committed with commit(), which writes synchronously and blocks the calling thread until the
 * write is done.
 */
package com.prirator.studyfun.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirator.studyfun.Configuration;
import com.prirator.support.app.App;

/**
 * 应用配置存储。文件名为 Configuration.getAppKeyWithLocale()，与 CustomReceiver 读取的一致；
 * 每次写入立即提交。
 */
public class DefaultSharedPreferences {
	private final SharedPreferences prefs;

	private DefaultSharedPreferences(Context context) {
		prefs = context.getSharedPreferences(Configuration.getAppKeyWithLocale(), Context.MODE_PRIVATE);
	}

	/**
	 * Opened on the current application each time, so it never keeps a stale Context.
	 */
	public static DefaultSharedPreferences getInstance() {
		return new DefaultSharedPreferences(App.current());
	}

	public boolean isKeyExist(String key) {
		return prefs.contains(key);
	}

	/**
	 * Each getter throws ClassCastException if the key holds a value of another type, so
	 * isKeyExist alone does not prove that a get will work.
	 */
	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}
}
