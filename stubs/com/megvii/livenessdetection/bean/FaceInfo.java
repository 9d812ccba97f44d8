/*
 * Stand-in for the liveness SDK's face attributes (not served): how much of each eye and of the
 * mouth is covered, 0 to 1.
 */
package com.megvii.livenessdetection.bean;

public class FaceInfo {

	public float eyeLeftOcclusion;
	public float eyeRightOcclusion;
	public float mouthOcclusion;
}
