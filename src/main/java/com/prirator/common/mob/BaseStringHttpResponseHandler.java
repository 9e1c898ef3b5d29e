/*
 * Forwards the raw response text of an AsyncHttpResponseHandler to a DisposeDataListener, after
 * the superclass's own success handling.
 */
package com.prirator.common.mob;

import com.prirator.common.http.AsyncHttpResponseHandler;
import com.prirator.common.http.FailureCode;

/**
 * 底层内部类 用于处理http回调构思与 DisposeDataListener 配套使用
 * 
 */
public class BaseStringHttpResponseHandler extends AsyncHttpResponseHandler {

	private DisposeDataListener listener;

	public BaseStringHttpResponseHandler(DisposeDataListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess(String content) {
		super.onSuccess(content);
		listener.onSuccess(content);
	}

	@Override
	public void onFailure(FailureCode failureCode) {
		listener.onFailure(failureCode);
	}

	@Override
	public void onNetworkOff() {
		// No network arrives as onFailure with an empty string rather than a FailureCode.
		listener.onFailure("");
	}

}
