/*
 * Stand-in for the liveness SDK's licence client (not served): its licence server never grants.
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
