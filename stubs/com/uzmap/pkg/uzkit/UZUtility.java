/*
 * Stand-in for the hybrid-app engine (not served): its small utilities.
 */
package com.uzmap.pkg.uzkit;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

public class UZUtility {

	public static int dipToPix(int dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static String readAsset(Context context, String name) {
		try (InputStream in = context.getAssets().open(name)) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
