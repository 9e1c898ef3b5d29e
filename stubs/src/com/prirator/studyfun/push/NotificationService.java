/*
 * Stand-in for the push client library (an XMPP client, not available here). It keeps the
 * library's service name and its broadcast, over a plain line protocol that the stand-in server
 * speaks:
 *   - TCP to the host and port ServiceManager stored in Constants.SHARED_PREFERENCE_NAME
 *     ("XMPP_HOST", "XMPP_PORT"; normally Constants.XMPP_HOST:Constants.XMPP_PORT).
 *   - UTF-8, one JSON object per line ('\n').
 *   - On connect the client sends once: {"apiKey":<NOTIFICATION_API_KEY pref>,"deviceId":<MobileTools.getIMEI>}
 *   - The server then sends one line per notification: {"id","apiKey","title","message","uri"},
 *     each turned into a Constants.ACTION_SHOW_NOTIFICATION broadcast with the five string extras.
 *   - When the connection fails or ends the service stops itself; AlarmReceiver starts it again.
 */
package com.prirator.studyfun.push;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.prirator.broadcast.xmpp.Constants;
import com.prirator.broadcast.xmpp.LogUtil;
import com.prirator.support.util.MobileTools;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class NotificationService extends Service {

	private static final String TAG = LogUtil.makeLogTag(NotificationService.class);

	private volatile Socket socket;

	private volatile boolean destroyed;

	@Override
	public void onCreate() {
		super.onCreate();
		// One connection per service instance; further start commands leave it alone.
		new Thread(new Runnable() {
			@Override
			public void run() {
				connect();
			}
		}, "push-client").start();
	}

	private void connect() {
		SharedPreferences prefs = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, MODE_PRIVATE);
		String host = prefs.getString("XMPP_HOST", Constants.XMPP_HOST);
		int port = prefs.getInt("XMPP_PORT", Constants.XMPP_PORT);
		String apiKey = prefs.getString(Constants.NOTIFICATION_API_KEY, "");
		try {
			socket = new Socket(host, port);
			if (destroyed) {
				socket.close();
				return;
			}
			JSONObject hello = new JSONObject();
			hello.put("apiKey", apiKey);
			hello.put("deviceId", MobileTools.getIMEI(this));
			OutputStream out = socket.getOutputStream();
			out.write((hello.toString() + "\n").getBytes("UTF-8"));
			out.flush();
			Log.i(TAG, "connected to " + host + ":" + port);

			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0) {
					continue;
				}
				JSONObject notification;
				try {
					notification = new JSONObject(line);
				} catch (JSONException e) {
					Log.w(TAG, "skipped push line that is not a JSON object: " + line);
					continue;
				}
				Intent intent = new Intent(Constants.ACTION_SHOW_NOTIFICATION);
				intent.putExtra(Constants.NOTIFICATION_ID, notification.optString("id"));
				intent.putExtra(Constants.NOTIFICATION_API_KEY, notification.optString("apiKey"));
				intent.putExtra(Constants.NOTIFICATION_TITLE, notification.optString("title"));
				intent.putExtra(Constants.NOTIFICATION_MESSAGE, notification.optString("message"));
				intent.putExtra(Constants.NOTIFICATION_URI, notification.optString("uri"));
				sendBroadcast(intent);
			}
			Log.i(TAG, "connection closed by " + host + ":" + port);
		} catch (IOException e) {
			Log.w(TAG, "push connection to " + host + ":" + port + " failed: " + e);
		} catch (JSONException e) {
			Log.w(TAG, "could not build the hello line: " + e);
		} finally {
			closeSocket();
			if (!destroyed) {
				stopSelf();
			}
		}
	}

	private void closeSocket() {
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		closeSocket();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
