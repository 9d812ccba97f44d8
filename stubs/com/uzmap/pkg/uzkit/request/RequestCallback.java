/*
 * Stand-in for the hybrid-app engine's request kit (not served).
 */
package com.uzmap.pkg.uzkit.request;

public interface RequestCallback {

	void onFinish(HttpResult result);
}
