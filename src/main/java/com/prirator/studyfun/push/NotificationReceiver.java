package com.prirator.studyfun.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prirator.broadcast.xmpp.Constants;

/**
 * Receives the push client's broadcasts and hands each Constants.ACTION_SHOW_NOTIFICATION to
 * onAction; other actions are ignored.
 */
public abstract class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The constant comes first, so a broadcast without an action is ignored rather than
		// failing.
		if (Constants.ACTION_SHOW_NOTIFICATION.equals(intent.getAction())) {
			onAction(context, intent);
		}
	}

	public abstract void onAction(Context context, Intent intent);
}
