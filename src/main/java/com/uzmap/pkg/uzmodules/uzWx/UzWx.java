/*
 * Holds the script callback for the app being opened from a mini program. Each call replaces the
 * one static context, so only the latest registration is answered.
 */
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Script module of WeChat. The page registers here the listener that WXEntryActivity answers
 * when a mini program launches the app.
 */
public class UzWx extends UZModule {

	/**
	 * It is static so another component can reach it without the module instance. It stays null
	 * until the page registers.
	 */
	public static UZModuleContext miniToApp;

	public UzWx(UZWebView webView) {
		super(webView);
	}

	// 注册小程序打开 App 的监听
	public void jsmethod_addMiniToAppListener(UZModuleContext moduleContext) {
		miniToApp = moduleContext;
	}
}
