/*
 * Wraps the raw text returned by a service call; each message getter parses it as JSON anew and
 * reads its "Message" field.
 */
package com.zentedor.servicehelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceResponse {
	/**
	 * No code in this class sets it, so it stays false unless a caller assigns it.
	 */
	public boolean isSuccess = false;
	public String Message = "";
	public String RawResponse;
	public int Tag = 0;
	public boolean isException = false;

	public boolean isSuccess() {
		return isSuccess;
	}

	/**
	 * Returns "" when the text is not a JSON object or has no Message key.
	 */
	public String getErrorMessage() {
		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(RawResponse);
			return jsonobject.optString("Message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Reads the same "Message" key as getErrorMessage, so both return the same text for one
	 * response.
	 */
	public String GetSuccessMessage() {
		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(RawResponse);
			return jsonobject.optString("Message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";

	}

}
