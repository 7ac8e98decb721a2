/*
 * Carries the body of a POST request, given either as raw bytes or as a map of parameters
 * converted to strings. All other request settings are passed to BaseHttpRequest.
 */
package com.jalvedex.resource;

import com.jalvedex.game.ObjNative;

import java.net.URL;
import java.util.HashMap;

public final class PostRequest extends BaseHttpRequest {
	private HashMap<String, String> params;
	private byte[] data;

	public PostRequest(int fromUi, URL url, boolean dispatchable, ObjNative callbackObj,
			Object data, int method, Object extra) {
		super(fromUi, url, dispatchable, callbackObj, method, extra);
		this.params = new HashMap<String, String>();
		this.data = null;
		// A byte array becomes the body and params stays an empty map. A HashMap is copied with
		// every key and value turned into a string. Any other type, including null, leaves the
		// body null and params empty, and only logs a warning.
		if (data instanceof byte[]) {
			setData((byte[]) data);
		} else if (data instanceof HashMap) {
			HashMap origParams = (HashMap) data;
			HashMap<String, String> new_params = new HashMap<String, String>();
			// Copying into a new map leaves the caller's map untouched. If two keys have the same
			// string form, only one of their entries survives.
			for (Object key : origParams.keySet()) {
				String strKey = ValueUtils.objectToString(key);
				String strValue = ValueUtils.objectToString(origParams.get(key));
				new_params.put(strKey, strValue);
			}
			setParams(new_params);
		} else {
			Log.w("Incorrect data format in http request post.");
		}
	}

	/**
	 * ====================================================================================================
	 * custom methods
	 * ====================================================================================================
	 */
	public final byte[] getData() {
		return this.data;
	}

	public final HashMap getParams() {
		return this.params;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	public final void setParams(HashMap params) {
		this.params = params;
	}
}
