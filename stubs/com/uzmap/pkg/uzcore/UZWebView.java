/*
 * Stand-in for the hybrid-app engine (not served): the web view that hosts a page and its
 * modules. Only what this app's modules and the example use.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

public class UZWebView extends WebView {

	public UZWebView(Context context) {
		super(context);
	}
}
