/*
 * Holds the shared-preferences file name, the XMPP server host and port, the action string for
 * showing a notification, and the key names under which client settings and notification fields
 * are stored or passed.
 */
package com.prirator.broadcast.xmpp;

public class Constants {
	public static final String SHARED_PREFERENCE_NAME = "client_preferences";

	public static final String NOTIFICATION_API_KEY = "NOTIFICATION_API_KEY";

	/**
	 * Unlike the other fields, this one is not final, so assigning it at run time changes the host
	 * seen by every later reader.
	 */
	public static String XMPP_HOST = "openfire.push.example";

	/**
	 * 5222 is the standard XMPP client port.
	 */
	public static final int XMPP_PORT = 5222;

	public static final String XMPP_USERNAME = "XMPP_USERNAME";

	public static final String XMPP_PASSWORD = "XMPP_PASSWORD";

	public static final String CALLBACK_ACTIVITY_PACKAGE_NAME = "CALLBACK_ACTIVITY_PACKAGE_NAME";
	public static final String CALLBACK_ACTIVITY_CLASS_NAME = "CALLBACK_ACTIVITY_CLASS_NAME";

	public static final String DEVICE_ID = "DEVICE_ID";

	public static final String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";

	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

	public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";

	public static final String NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE";

	public static final String NOTIFICATION_URI = "NOTIFICATION_URI";

	public static final String ACTION_SHOW_NOTIFICATION = "org.focuscommon.client.SHOW_NOTIFICATION";

	public static final String NOTIFICATION_RECEIVER_CLASS_NAME = "NOTIFICATION_RECEIVER_CLASS_NAME";

	public static final String WATCH_SERVICE_INTERVAL_TIME = "WATCH_SERVICE_INTERVAL_TIME";
}
