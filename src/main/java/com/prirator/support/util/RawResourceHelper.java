/*
 * Reads a whole raw resource into memory in 4096-byte chunks and decodes it as UTF-8 only at the
 * end, so characters split across chunks stay intact. Read errors are rethrown unchecked, and the
 * stream is closed in every case.
 */
package com.prirator.support.util;

import com.prirator.support.app.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 res/raw 资源
 */
public class RawResourceHelper {

	/**
	 * 以 UTF-8 读取整个 raw 资源
	 */
	public static String getRawHtml(int rawResId) {
		InputStream in = App.current().getResources().openRawResource(rawResId);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
