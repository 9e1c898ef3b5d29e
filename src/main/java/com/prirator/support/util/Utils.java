/*
 * Holds small stand-alone helpers for screen units, strings, images and dates; only formatNowTime
 * builds on another one, longToDateStr. The one piece of shared state is the last accepted click
 * time. It is a static field read and updated under the class lock, so a click in one screen can
 * suppress a click in another.
 */
package com.prirator.support.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.prirator.support.app.App;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具
 */
public class Utils {
	// 两次点击的最小间隔（毫秒）
	private static final long DOUBLE_CLICK_INTERVAL = 800;
	private static long lastClickTime = 0;

	/**
	 * dp 转 px，使用应用的屏幕密度
	 */
	public static int dip2px(float dpValue) {
		// Adding 0.5 before truncating rounds positive values to the nearest pixel. At density
		// 1.5, 3 dp gives 4.5 + 0.5 = 5.
		return (int) (dpValue * App.current().getDensity() + 0.5f);
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * 是否含有空白字符
	 */
	public static boolean isContainsSpace(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (Character.isWhitespace(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 与上次点击间隔过短时返回 true
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		// A rejected click leaves lastClickTime unchanged, so the interval counts from the last
		// accepted click. Clicks at t, t+500 and t+900 ms give false, true, false.
		if (lastClickTime != 0 && now - lastClickTime < DOUBLE_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/**
	 * 从 source 中部截取 size×size 的圆形图片（新建位图，不回收 source）
	 */
	public static Bitmap createCircleImage(Bitmap source, int size) {
		Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// The circle is drawn first as a mask, and SRC_IN keeps source pixels only inside it. The
		// source is centred by half the size difference: a 200×100 source at size 100 is drawn at
		// (-50, 0).
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, (size - source.getWidth()) / 2f,
				(size - source.getHeight()) / 2f, paint);
		return target;
	}

	/**
	 * 今天的日期
	 */
	public static String formatNowTime() {
		return longToDateStr(System.currentTimeMillis());
	}

	/**
	 * Compares the year and the day of the year in the default time zone, so two instants one hour
	 * apart differ if local midnight falls between them.
	 */
	public static boolean isSameDay(long time1, long time2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 毫秒时间转日期，如 2015年03月07日
	 */
	public static String longToDateStr(long time) {
		return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date(time));
	}

	/**
	 * 毫秒时间转时分，如 08:05
	 */
	public static String formatDateForHour(long time) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
	}
}
