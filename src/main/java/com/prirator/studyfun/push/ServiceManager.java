package com.prirator.studyfun.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prirator.broadcast.xmpp.Constants;
import com.prirator.studyfun.Configuration;

/**
 * Starts the push client. The api key, host and port it should use are kept in the
 * Constants.SHARED_PREFERENCE_NAME preferences under "NOTIFICATION_API_KEY", "XMPP_HOST" and
 * "XMPP_PORT"; starting an already running client only hands it one more start command.
 */
public class ServiceManager {

	private Context context;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void startService() {
		SharedPreferences sharedPrefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// commit finishes before startService, so the service finds the new key, host and port
		// even on its first start.
		sharedPrefs.edit()
				.putString(Constants.NOTIFICATION_API_KEY, Configuration.getAppKeyWithLocale())
				.putString("XMPP_HOST", Constants.XMPP_HOST)
				.putInt("XMPP_PORT", Constants.XMPP_PORT)
				.commit();
		context.startService(new Intent(context, NotificationService.class));
	}
}
