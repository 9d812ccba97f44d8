/*
 * Records the display's pixel width and height in static fields. They read 0 until initialize is
 * called.
 */
package com.example.faceiddemo.help;

import android.content.Context;
import android.util.DisplayMetrics;

public class Screen {

	public static int mWidth;
	public static int mHeight;

	public static void initialize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
	}
}
