/*
 * Gives the liveness screens two small helpers. One makes a random UUID on first use and keeps it
 * in the "faceid" preferences, so every later call on the device returns the same one. The other
 * reads the raw resource "meglive_model" whole into a byte array.
 */
package com.example.faceiddemo.help;

import android.content.Context;
import android.content.SharedPreferences;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ConUtil {

	public static String getUUIDString(Context context) {
		SharedPreferences sp = context.getSharedPreferences("faceid", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		// Only the first call generates a value; apply() writes it in the background.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("uuid", uuid).apply();
		}
		return uuid;
	}

	public static byte[] readModel(Context context) {
		// The id is looked up by resource name at run time rather than from a generated constant.
		int id = UZResourcesIDFinder.getResRawID("meglive_model");
		try (InputStream in = context.getResources().openRawResource(id)) {
			return in.readAllBytes();
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure returns null, so callers must check for it.
			return null;
		}
	}
}
