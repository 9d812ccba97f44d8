/*
 * Reads the app id from the "wx" object in the packaged config.json asset, for example
 * {"wx":{"appId":"..."}}.
 */
package com.uzmap.pkg.uzmodules.uzWx.utils;

import android.content.Context;

import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	// 微信 appId，取自 App 的配置文件 (feature wx)
	public static String getAppId(Context context) {
		try {
			return new JSONObject(UZUtility.readAsset(context, "config.json")).getJSONObject("wx").getString("appId");
		} catch (JSONException e) {
			// A missing "wx" object or "appId" key comes out as an unchecked exception, not a
			// null.
			throw new RuntimeException(e);
		}
	}
}
