/*
 * Handles a push-notification broadcast that StudyfunApp registers for the show-notification
 * action. Nothing happens unless the push switch is on in the preferences named by the
 * locale-specific app key, and unless the intent's API key matches that app key. The receiver then
 * reads message, URI, title and id from the extras. In the foreground the message is shown as a
 * toast on top; in the background a system notification is posted that opens MainActivity.
 */
package com.prirator.studyfun.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.prirator.broadcast.xmpp.Notifier;
import com.prirator.studyfun.Configuration;
import com.prirator.studyfun.app.phone.Account;
import com.prirator.studyfun.app.phone.R;
import com.prirator.studyfun.app.phone.logic.home.activity.MainActivity;
import com.prirator.studyfun.push.NotificationReceiver;
import com.prirator.studyfun.util.CustomToast;
import com.prirator.support.app.App;
import com.prirator.support.util.StringHelper;

public class CustomReceiver extends NotificationReceiver {
	@Override
	public void onAction(Context context, Intent intent) {
		SharedPreferences sp = context.getSharedPreferences(
				Configuration.getAppKeyWithLocale(), Context.MODE_PRIVATE);
		// The switch defaults to false, so a device that never stored it drops every push.
		if (sp.getBoolean(Account.PUSH_SWITCH_KEY, false)) {
			String appKey = intent.getStringExtra("NOTIFICATION_API_KEY");
			// Rejects both a missing and an empty key; putting the null test second is harmless
			// because "".equals(null) returns false.
			if (!"".equals(appKey) && appKey != null) {
				// Case-insensitive match: for example, an intent key of "ABC" matches an app key
				// of "abc".
				if (Configuration.getAppKeyWithLocale().toLowerCase()
						.equals(appKey.toLowerCase())) {
					Log.e("===========CustomReceiver============",
							"========onAction=========");
					String message = intent.getStringExtra("NOTIFICATION_MESSAGE");
					String uri = intent.getStringExtra("NOTIFICATION_URI");
					String title = intent.getStringExtra("NOTIFICATION_TITLE");
					String id = intent.getStringExtra("NOTIFICATION_ID");
					if (!App.isBackground(context)) {
						CustomToast.createOnTop(context, message);
					} else {
						Notifier notifier = new Notifier(context);
						// A missing or empty title falls back to the fixed app name, so the
						// notification always has a heading.
						if (StringHelper.isNullOrEmpty(title)) {
							title = "StudyFun";
						}
						notifier.notify(R.drawable.ic_launcher, MainActivity.class,
								id, appKey, title, message, uri);
					}
				}
			}
		}

	}
}
