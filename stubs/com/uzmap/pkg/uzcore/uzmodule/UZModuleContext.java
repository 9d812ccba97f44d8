/*
 * Stand-in for the hybrid-app engine (not served): one call from the page, its JSON params, and
 * the page's callback that success and error answer.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {

	public interface Callback {
		void answer(JSONObject ret, JSONObject err, boolean delete);
	}

	private final JSONObject mParams;
	private final Callback mCallback;

	public UZModuleContext(JSONObject params, Callback callback) {
		mParams = params;
		mCallback = callback;
	}

	public String optString(String name) {
		return mParams.optString(name);
	}

	public String optString(String name, String fallback) {
		return mParams.optString(name, fallback);
	}

	public int optInt(String name, int fallback) {
		return mParams.optInt(name, fallback);
	}

	public JSONArray optJSONArray(String name) {
		return mParams.optJSONArray(name);
	}

	public boolean isNull(String name) {
		return mParams.isNull(name);
	}

	public void success(JSONObject ret, boolean delete) {
		mCallback.answer(ret, null, delete);
	}

	public void error(JSONObject ret, JSONObject err, boolean delete) {
		mCallback.answer(ret, err, delete);
	}
}
