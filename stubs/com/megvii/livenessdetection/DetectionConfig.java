/*
 * Stand-in for the liveness SDK's detector settings (not served): each action's timeout in ms.
 */
package com.megvii.livenessdetection;

public class DetectionConfig {

	final long timeout;

	private DetectionConfig(long timeout) {
		this.timeout = timeout;
	}

	public static class Builder {
		private long timeout = 10000;

		public Builder setDetectionTimeout(long timeout) {
			this.timeout = timeout;
			return this;
		}

		public DetectionConfig build() {
			return new DetectionConfig(timeout);
		}
	}
}
