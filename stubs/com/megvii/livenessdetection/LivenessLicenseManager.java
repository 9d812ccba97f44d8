/*
 * Stand-in for the liveness SDK's licence store (not served): the cached licence's expiry, which
 * only a granted licence would set; none is ever granted.
 */
package com.megvii.livenessdetection;

import android.content.Context;

public class LivenessLicenseManager {

	private long expiry;

	public LivenessLicenseManager(Context context) {
	}

	public long checkCachedLicense() {
		return expiry;
	}
}
