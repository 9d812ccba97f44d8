/*
 * Stand-in for the hybrid-app engine's request kit (not served): a request's answer.
 */
package com.uzmap.pkg.uzkit.request;

public class HttpResult {

	public int statusCode;
	public String data;

	public boolean success() {
		return statusCode >= 200 && statusCode < 300;
	}
}
