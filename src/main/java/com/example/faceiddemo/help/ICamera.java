/*
 * Opens the first front-facing camera and sets its display rotation from the screen's rotation. It
 * then starts the preview on a given SurfaceTexture and attaches a frame callback. Call order is
 * openCamera, startPreview, actionDetect, and closeCamera at the end. Every step after opening
 * does nothing while mCamera is null, which happens when there is no front camera or open failed.
 */
package com.example.faceiddemo.help;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

public class ICamera {

	public Camera mCamera;
	/**
	 * Set by openCamera and read by getCameraAngle. It stays 0 until a front camera is found.
	 */
	private int cameraId;

	public Camera openCamera(Activity activity) {
		CameraInfo info = new CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				try {
					cameraId = i;
					mCamera = Camera.open(i);
					mCamera.setDisplayOrientation(getCameraAngle(activity));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return mCamera;
	}

	public int getCameraAngle(Activity activity) {
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		// getRotation is 0 to 3, in quarter turns, so degrees is 0, 90, 180 or 270.
		int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
		// This is the mirrored angle for a front camera. With orientation 270 and rotation 0 the
		// result is (360 - 270) % 360 = 90. With rotation 1 it is (360 - 0) % 360 = 0.
		return (360 - (info.orientation + degrees) % 360) % 360;
	}

	public void startPreview(SurfaceTexture surface) {
		if (mCamera != null) {
			try {
				mCamera.setPreviewTexture(surface);
				mCamera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void actionDetect(Camera.PreviewCallback callback) {
		if (mCamera != null) {
			mCamera.setPreviewCallback(callback);
		}
	}

	public void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared and the camera released after the preview stops. Nulling the
			// field makes every later call do nothing.
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}
}
