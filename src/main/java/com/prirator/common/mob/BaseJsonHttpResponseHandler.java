/*
 * Adapts JsonHttpResponseHandler callbacks to a DisposeDataListener: parsed JSON objects and
 * arrays are passed on after the superclass has handled them, and failures forward their
 * FailureCode.
 */
package com.prirator.common.mob;

import com.prirator.common.http.FailureCode;
import com.prirator.common.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 底层内部类 用于处理http回调构思与 DisposeDataListener 配套使用
 * 
 */
public class BaseJsonHttpResponseHandler extends JsonHttpResponseHandler {

	private DisposeDataListener listener;

	public BaseJsonHttpResponseHandler(DisposeDataListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		listener.onSuccess(response);
	}

	@Override
	public void onSuccess(JSONArray response) {
		super.onSuccess(response);
		listener.onSuccess(response);
	}


	@Override
	public void onFailure(FailureCode failureCode) {
			listener.onFailure(failureCode);
	}

	@Override
	public void onNetworkOff() {
		// Loss of network is reported as a failure with an empty string, so a listener receives
		// either a FailureCode or a String.
		listener.onFailure("");
	}

}
