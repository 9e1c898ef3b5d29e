/*
 * Builds log tags by putting a fixed prefix before a class's simple name.
 */
package com.prirator.broadcast.xmpp;

public class LogUtil {

	public static String makeLogTag(Class<?> cls) {
		return "Androidpn_" + cls.getSimpleName();
	}

}
