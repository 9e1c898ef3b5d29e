package com.prirator.common.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

/**
 * Receives the result of a request made by FocusClient. Results are passed as messages to the
 * thread that created the handler (when it has a Looper) and dispatched by handleSelfMessage.
 */
public class AsyncHttpResponseHandler {
	protected static final int SUCCESS_MESSAGE = 0;
	protected static final int FAILURE_MESSAGE = 1;
	protected static final int START_MESSAGE = 2;
	protected static final int FINISH_MESSAGE = 3;

	private Handler handler;

	public AsyncHttpResponseHandler() {
		// Without a Looper there is no Handler, so sendMessage runs the callbacks at once on the
		// sending thread, which is the request thread.
		if (Looper.myLooper() != null) {
			// Binds to the creating thread's Looper, so the on* callbacks run on that thread, e.g.
			// the UI thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					handleSelfMessage(msg);
				}
			};
		}
	}

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onSuccess(String content) {
	}

	public void onFailure(FailureCode failureCode) {
	}

	public void onNetworkOff() {
	}

	/**
	 * The payload is wrapped in Object[] so that handleSelfMessage can read index 0; overrides
	 * must keep this shape.
	 */
	protected void sendSuccessMessage(String responseBody) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[] { responseBody }));
	}

	protected void sendFailureMessage(FailureCode failureCode) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[] { failureCode }));
	}

	protected void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	protected void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	protected void handleSuccessMessage(String responseBody) {
		onSuccess(responseBody);
	}

	protected void handleFailureMessage(FailureCode failureCode) {
		onFailure(failureCode);
	}

	protected void handleSelfMessage(Message msg) {
		switch (msg.what) {
		case SUCCESS_MESSAGE:
			handleSuccessMessage((String) ((Object[]) msg.obj)[0]);
			break;
		case FAILURE_MESSAGE:
			handleFailureMessage((FailureCode) ((Object[]) msg.obj)[0]);
			break;
		case START_MESSAGE:
			onStart();
			break;
		case FINISH_MESSAGE:
			onFinish();
			break;
		}
	}

	/**
	 * Messages are queued in the order sent, so onStart, the result and onFinish reach the
	 * callbacks in that order.
	 */
	protected void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			handleSelfMessage(msg);
		}
	}

	protected Message obtainMessage(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return msg;
	}

	/**
	 * Called on the request thread: reads the body as a String and sends success, or failure for a
	 * status of 300 and above, then finish.
	 */
	void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		// Any 3xx, 4xx or 5xx status fails, and the body is not read.
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(FailureCode.HttpResponse);
		} else {
			try {
				// UTF-8 applies only when the response names no charset of its own.
				sendSuccessMessage(EntityUtils.toString(response.getEntity(), "UTF-8"));
			} catch (IOException e) {
				sendFailureMessage(FailureCode.IO);
			}
		}
		// Sent after both success and failure, so onFinish always follows a result that reaches
		// this method.
		sendFinishMessage();
	}
}
