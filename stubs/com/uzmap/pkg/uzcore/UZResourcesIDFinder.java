/*
 * Stand-in for the hybrid-app engine (not served): finds a resource's id by its name and type in
 * the app's package.
 */
package com.uzmap.pkg.uzcore;

import android.app.ActivityThread;
import android.content.Context;

public class UZResourcesIDFinder {

	private static int find(String name, String type) {
		Context context = ActivityThread.currentApplication();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getResLayoutID(String name) {
		return find(name, "layout");
	}

	public static int getResDrawableID(String name) {
		return find(name, "drawable");
	}

	public static int getResIdID(String name) {
		return find(name, "id");
	}

	public static int getResStringID(String name) {
		return find(name, "string");
	}

	public static int getResRawID(String name) {
		return find(name, "raw");
	}
}
