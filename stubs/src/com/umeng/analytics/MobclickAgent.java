/*
 * Stand-in for the analytics SDK (umeng MobclickAgent, not available here): the static calls the
 * app makes, doing nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	/**
	 * This records no session, unlike the umeng SDK, whose onResume and onPause mark a session's
	 * start and end.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
