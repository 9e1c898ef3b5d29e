/*
 * Checks connectivity, then runs a GET on a new thread with HttpURLConnection and wraps the result
 * as an Apache HttpResponse. AsyncHttpResponseHandler.sendResponseMessage then judges the status
 * and reads the body. The handler gets start first, then either the response or one FailureCode
 * chosen by exception type. When there is no network, onNetworkOff is called directly on the
 * caller's thread and no start is sent.
 */
package com.prirator.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prirator.support.app.App;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * Static HTTP client: runs each request on its own thread and hands the response to the handler.
 */
public class FocusClient {
	/** Connect and read timeout, ms: past it the handler gets ConnectTimeout or SocketTimeout. */
	private static final int TIMEOUT = 10 * 1000;

	/** Asynchronous GET of url with params as its query string. */
	public static void get(String url, RequestParams params, final AsyncHttpResponseHandler handler) {
		// App.current() supplies the context for the system service, so callers need none.
		ConnectivityManager cm = (ConnectivityManager) App.current().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null info means no active network at all.
		if (info == null || !info.isConnected()) {
			handler.onNetworkOff();
			return;
		}
		final String fullUrl = params == null ? url : url + "?" + params.getParamString();
		new Thread() {
			@Override
			public void run() {
				handler.sendStartMessage();
				HttpURLConnection conn = null;
				// Catch order matters. SocketTimeoutException extends InterruptedIOException, and
				// UnknownHostException, InterruptedIOException and SocketException all extend
				// IOException, so each must come before its parent.
				try {
					conn = (HttpURLConnection) new URL(fullUrl).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					try {
						// A timeout here is told apart from a read timeout, which surfaces later
						// as SocketTimeout.
						conn.connect();
					} catch (SocketTimeoutException e) {
						handler.sendFailureMessage(FailureCode.ConnectTimeout);
						return;
					}
					int code = conn.getResponseCode();
					BasicHttpResponse response = new BasicHttpResponse(
							new BasicStatusLine(HttpVersion.HTTP_1_1, code, conn.getResponseMessage()));
					// HttpURLConnection lists the status line under a null key, which is skipped
					// so only real headers are copied.
					for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
						if (header.getKey() != null) {
							for (String value : header.getValue()) {
								response.addHeader(header.getKey(), value);
							}
						}
					}
					// getInputStream throws for codes of 400 and above, so the error stream is
					// used there instead. Codes 300 to 399 are still read but then reported as
					// HttpResponse failures.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					// getErrorStream returns null when there is no error body. An empty stream
					// lets the handler read "" instead of failing.
					if (in == null) {
						in = new ByteArrayInputStream(new byte[0]);
					}
					BasicHttpEntity entity = new BasicHttpEntity();
					entity.setContent(in);
					// getContentLength is -1 when the server sends no length.
					entity.setContentLength(conn.getContentLength());
					entity.setContentType(conn.getContentType());
					response.setEntity(entity);
					// The body is read here on this worker thread, before finally disconnects.
					// Reading it after disconnect would fail.
					handler.sendResponseMessage(response);
				} catch (UnknownHostException e) {
					handler.sendFailureMessage(FailureCode.UnknownHost);
				} catch (SocketTimeoutException e) {
					handler.sendFailureMessage(FailureCode.SocketTimeout);
				} catch (InterruptedIOException e) {
					handler.sendFailureMessage(FailureCode.Interrupted);
				} catch (SocketException e) {
					handler.sendFailureMessage(FailureCode.Socket);
				} catch (IOException e) {
					handler.sendFailureMessage(FailureCode.IO);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}
