package com.prirator.common.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of a request, in the order added.
 */
public class RequestParams {
	/**
	 * LinkedHashMap keeps insertion order; adding an existing key replaces its value but keeps its
	 * first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		params.put(key, value);
	}

	/** The parameters as a URL-encoded query string, e.g. "a=1&b=2". */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Form encoding turns a space into '+'; a null key or value throws
				// NullPointerException.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available, so this is not reached in practice.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
