/*
 * Produces a device identifier from the first non-empty of three sources, tried in order: the
 * telephony device ID, the ANDROID_ID setting, then a random UUID kept in private shared
 * preferences. Because the UUID is stored, later calls return the same value.
 */
package com.prirator.support.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备信息
 */
public class MobileTools {
	private static final String PREFS_NAME = "mobile_tools";
	private static final String KEY_DEVICE_UUID = "device_uuid";

	/**
	 * 设备标识：IMEI；取不到时用 ANDROID_ID；再取不到时用保存在本地的 UUID。不会返回 null。
	 */
	public static synchronized String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
			// 无 READ_PHONE_STATE 权限或 API 29 起不再允许读取
		}
		if (StringHelper.isNullOrEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		if (StringHelper.isNullOrEmpty(id)) {
			SharedPreferences sp = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);
			id = sp.getString(KEY_DEVICE_UUID, null);
			if (id == null) {
				// The UUID is generated only once. commit stores it before the method returns, so
				// any later call that reaches this step reads it back, and synchronized keeps two
				// threads from creating different ones.
				id = UUID.randomUUID().toString();
				sp.edit().putString(KEY_DEVICE_UUID, id).commit();
			}
		}
		return id;
	}
}
