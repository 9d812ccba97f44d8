/*
 * Builds the JSON answers that script modules send back through UZModuleContext, and appends raw
 * bytes to a file under a bdTTS folder. Success answers are the given map plus "status": true.
 * Error answers send {"status": false} as the result and the given map as the error object.
 */
package com.dorrobex.bdtts.utils;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MouleUtil {

	public static void succes(UZModuleContext moduleContext) {
		// Sends only {"status": true}, with delete set to false.
		succes(moduleContext, new HashMap<String, Object>(), false);
	}

	public static void succes(UZModuleContext moduleContext, Map<String, Object> map, boolean delete) {
		moduleContext.success(status(map, true), delete);
	}

	public static void error(UZModuleContext moduleContext, Map<String, Object> map, boolean delete) {
		// The caller's map goes in the error slot, not the result. For example, error(ctx, "x")
		// sends ret {"status": false} and err {"msg": "x"}.
		moduleContext.error(status(new HashMap<String, Object>(), false), new JSONObject(map), delete);
	}

	public static void error(UZModuleContext moduleContext, String msg) {
		error(moduleContext, Collections.<String, Object>singletonMap("msg", msg), false);
	}

	private static JSONObject status(Map<String, Object> map, boolean status) {
		// A copy is made, so the caller's map never gains the status key. A "status" already in
		// the map is overwritten.
		Map<String, Object> ret = new HashMap<String, Object>(map);
		ret.put("status", status);
		return new JSONObject(ret);
	}

	/** Appends to fileName in the bdTTS folder of the app's temporary (cache) folder; returns its path. */
	public static String appendFile(byte[] data, String fileName) {
		// The folder is "bdTTS" under the directory named by the java.io.tmpdir system property.
		// The same fileName always maps to the same file.
		File file = new File(System.getProperty("java.io.tmpdir"), "bdTTS/" + fileName);
		file.getParentFile().mkdirs();
		// true opens the file in append mode, so repeated calls add to it and never truncate it.
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}
}
