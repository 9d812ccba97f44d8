/*
 * Stand-in for the liveness SDK's face quality check (not served). A frame's face is
 * FACE_NOT_FOUND when Detector found none, FACE_TOO_DARK / FACE_TOO_BRIGHT when its mean luma lies
 * more than the given share of 128 below / above 128, FACE_TOO_LARGE when its box covers more of
 * the frame than faceMaxSizeRatioThreshold.
 */
package com.megvii.livenessdetection;

import java.util.ArrayList;
import java.util.List;

public class FaceQualityManager {

	public enum FaceQualityErrorType {
		FACE_NOT_FOUND, FACE_POS_DEVIATED, FACE_NONINTEGRITY, FACE_TOO_DARK, FACE_TOO_BRIGHT,
		FACE_TOO_SMALL, FACE_TOO_LARGE, FACE_OUT_OF_RECT
	}

	public float faceMaxSizeRatioThreshold = 1;
	private final float dark, bright;

	public FaceQualityManager(float dark, float bright) {
		this.dark = dark;
		this.bright = bright;
	}

	public List<FaceQualityErrorType> feedFrame(DetectionFrame frame) {
		List<FaceQualityErrorType> errors = new ArrayList<FaceQualityErrorType>();
		if (frame.face == null) {
			errors.add(FaceQualityErrorType.FACE_NOT_FOUND);
			return errors;
		}
		float level = (frame.brightness - 128) / 128;
		if (level < -dark) {
			errors.add(FaceQualityErrorType.FACE_TOO_DARK);
		} else if (level > bright) {
			errors.add(FaceQualityErrorType.FACE_TOO_BRIGHT);
		}
		if (frame.sizeRatio > faceMaxSizeRatioThreshold) {
			errors.add(FaceQualityErrorType.FACE_TOO_LARGE);
		}
		return errors;
	}
}
