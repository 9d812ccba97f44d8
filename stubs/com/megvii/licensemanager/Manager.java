/*
 * Stand-in for the liveness SDK's licence client (not served): the licence server it asks never
 * grants, so nothing is ever stored in the registered LivenessLicenseManager.
 */
package com.megvii.licensemanager;

import android.content.Context;

import com.megvii.livenessdetection.LivenessLicenseManager;

public class Manager {

	public Manager(Context context) {
	}

	public void registerLicenseManager(LivenessLicenseManager manager) {
	}

	public void takeLicenseFromNetwork(String uuid) {
	}
}
