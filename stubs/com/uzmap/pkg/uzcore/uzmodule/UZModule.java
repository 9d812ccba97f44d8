/*
 * Stand-in for the hybrid-app engine (not served): the base class of a native module. Feature
 * values come from the app's settings file, assets/config.json.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class UZModule {

	protected Context mContext;

	public UZModule(UZWebView webView) {
		mContext = webView.getContext();
	}

	public Context context() {
		return mContext;
	}

	public Context getContext() {
		return mContext;
	}

	public String getFeatureValue(String feature, String key) {
		try {
			JSONObject values = new JSONObject(UZUtility.readAsset(mContext, "config.json")).optJSONObject(feature);
			return values == null ? null : values.optString(key, null);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Modules may call this from any thread: the engine's activity starts it on the main thread. */
	public void startActivityForResult(final Intent intent, final int requestCode) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				((UZAppActivity) mContext).startActivityForResult(UZModule.this, intent, requestCode);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
