/*
 * Stand-in for the hybrid-app engine (not served): the engine's activity. It creates the modules
 * that the module file in assets names, and hands an activity's result back to the module that
 * started that activity.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UZAppActivity extends Activity {

	public final Map<String, UZModule> modules = new LinkedHashMap<String, UZModule>();
	private UZModule mResultModule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UZWebView webView = new UZWebView(this);
		setContentView(webView);
		JSONObject moduleFile;
		try {
			moduleFile = new JSONObject(UZUtility.readAsset(this, "module.json"));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		for (Iterator<String> names = moduleFile.keys(); names.hasNext();) {
			String name = names.next();
			try {
				Class<?> module = Class.forName(moduleFile.getString(name));
				modules.put(name, (UZModule) module.getConstructor(UZWebView.class).newInstance(webView));
			} catch (Exception e) {
				Log.e("UZAppActivity", "module " + name + " not loaded", e);
			}
		}
	}

	public void startActivityForResult(UZModule module, Intent intent, int requestCode) {
		mResultModule = module;
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mResultModule != null) {
			mResultModule.onActivityResult(requestCode, resultCode, data);
		}
	}
}
