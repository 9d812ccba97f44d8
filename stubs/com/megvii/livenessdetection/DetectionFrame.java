/*
 * Stand-in for the liveness SDK's frame result (not served): what Detector found in one camera
 * frame (see the rules at the top of Detector.java).
 */
package com.megvii.livenessdetection;

import com.megvii.livenessdetection.bean.FaceInfo;

public class DetectionFrame {

	FaceInfo face;
	float brightness;
	float sizeRatio;

	public FaceInfo getFaceInfo() {
		return face;
	}
}
