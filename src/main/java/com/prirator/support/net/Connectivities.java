/*
 * Lets a caller follow network changes: registerReceiver subscribes a ConnectivityChangeReceiver
 * to ConnectivityManager.CONNECTIVITY_ACTION on the given context, and unregisterReceiver removes
 * it again, doing nothing if it was never registered. Each broadcast is turned into onConnected or
 * onDisconnected.
 */
package com.prirator.support.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态监听
 */
public class Connectivities {

	public static void registerReceiver(Context context, ConnectivityChangeReceiver receiver) {
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void unregisterReceiver(Context context, ConnectivityChangeReceiver receiver) {
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 未注册
		}
	}

	/**
	 * 网络变化时按当前活动网络调用 onConnected 或 onDisconnected
	 */
	public static abstract class ConnectivityChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The choice rests on the active network at delivery time, not on the broadcast's
			// extras. A null active network and one that exists but is not yet connected both lead
			// to onDisconnected.
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				onConnected();
			} else {
				onDisconnected();
			}
		}

		protected abstract void onConnected();

		protected abstract void onDisconnected();
	}
}
