/*
 * Stand-in for the hybrid-app engine's request kit (not served): a multipart POST.
 */
package com.uzmap.pkg.uzkit.request;

public class HttpPost {

	final String url;
	final HttpParams params;
	boolean shouldCache = true;
	RequestCallback callback;

	public HttpPost(String url, HttpParams params) {
		this.url = url;
		this.params = params;
	}

	public void setShouldCache(boolean shouldCache) {
		this.shouldCache = shouldCache;
	}

	public void setCallback(RequestCallback callback) {
		this.callback = callback;
	}
}
