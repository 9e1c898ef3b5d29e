/*
 * Overrides the success step so the body is parsed with JSONTokener on the handler's thread. An
 * object or an array reaches the matching onSuccess overload, and anything else becomes a
 * FailureCode.JSON failure.
 */
package com.prirator.common.http;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Parses the String body as JSON and passes the object or array to onSuccess.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

	public void onSuccess(JSONObject response) {
	}

	public void onSuccess(JSONArray response) {
	}

	@Override
	protected void handleSuccessMessage(String responseBody) {
		Object json;
		try {
			// nextValue reads only the first value. A bare string, number or boolean reaches the
			// else branch.
			json = new JSONTokener(responseBody).nextValue();
		} catch (JSONException e) {
			// A parse error goes through onFailure, just as HTTP errors do.
			handleFailureMessage(FailureCode.JSON);
			return;
		}
		if (json instanceof JSONObject) {
			onSuccess((JSONObject) json);
		} else if (json instanceof JSONArray) {
			onSuccess((JSONArray) json);
		} else {
			handleFailureMessage(FailureCode.JSON);
		}
	}
}
