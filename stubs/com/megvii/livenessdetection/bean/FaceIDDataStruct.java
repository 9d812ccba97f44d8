/*
 * Stand-in for the liveness SDK's session data (not served): delta and the images by name
 * (image_best, image_env), as Detector builds them.
 */
package com.megvii.livenessdetection.bean;

import java.util.Map;

public class FaceIDDataStruct {

	public String delta;
	public Map<String, byte[]> images;
}
