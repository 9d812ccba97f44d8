/*
 * Stand-in for the hybrid-app engine's request kit (not served): a form's values and files.
 */
package com.uzmap.pkg.uzkit.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {

	final Map<String, String> values = new LinkedHashMap<String, String>();
	final Map<String, String> files = new LinkedHashMap<String, String>();

	public void addValue(String name, String value) {
		values.put(name, value);
	}

	public void addFile(String name, String path) {
		files.put(name, path);
	}
}
