package com.prirator.studyfun.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirator.studyfun.push.NotificationService;
import com.prirator.studyfun.push.ServiceManager;
import com.prirator.support.app.App;

/**
 * Woken by the repeating "com.prirator.broadcast.Alarm"; starts the push client again when it is
 * not running.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Checking first avoids restarting a running client; the alarm repeats, so a stopped
		// client is started again on the next alarm.
		if (!App.isServiceRunning(context, NotificationService.class)) {
			new ServiceManager(context).startService();
		}
	}
}
