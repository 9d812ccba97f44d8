/*
 * Stand-in for the liveness SDK's detector (not served). It works on the NV21 frames given to
 * doDetection by these plain rules (the angle is not used):
 * - the face is the box around the pixels with luma >= 16 (none: no face); its brightness is the
 *   mean luma in the box, its size the box's share of the frame;
 * - occlusion is the share of pixels under 16 in the box's top-left quarter (left eye), top-right
 *   quarter (right eye) and the middle half of its bottom half (mouth);
 * - an action is done when a frame's luma differs from the frame before by more than 16 on
 *   average per pixel; the listener then names the next action;
 * - an action not done within the configured timeout (SystemClock.uptimeMillis) fails: TIMEOUT;
 * - image_best is the luma plane of the frame whose face is nearest mid-grey, image_env that of the
 *   last frame (raw bytes); delta counts the frames and lists the actions done.
 */
package com.megvii.livenessdetection;

import android.content.Context;
import android.os.SystemClock;

import com.megvii.livenessdetection.bean.FaceIDDataStruct;
import com.megvii.livenessdetection.bean.FaceInfo;

import java.util.Arrays;
import java.util.HashMap;

public class Detector {

	public enum DetectionType { NONE, BLINK, MOUTH, POS_YAW, POS_PITCH, DONE }

	public enum DetectionFailedType { TIMEOUT, ACTIONBLEND, NOTVIDEO }

	public interface DetectionListener {
		DetectionType onDetectionSuccess(DetectionFrame frame);

		void onDetectionFailed(DetectionFailedType type);

		void onFrameDetected(long timeout, DetectionFrame frame);
	}

	private final DetectionConfig config;
	private DetectionListener listener;
	private boolean ready;
	private DetectionType type;
	private long start;
	private byte[] last, best;
	private float bestScore;
	private int frames;
	private String done;

	public Detector(Context context, DetectionConfig config) {
		this.config = config;
		reset();
	}

	public boolean init(Context context, byte[] model, String license) {
		ready = model != null && model.length > 0;
		return ready;
	}

	public void setDetectionListener(DetectionListener listener) {
		this.listener = listener;
	}

	public void changeDetectionType(DetectionType type) {
		this.type = type;
		start = SystemClock.uptimeMillis();
	}

	public void reset() {
		type = DetectionType.NONE;
		last = best = null;
		frames = 0;
		done = "";
	}

	public void release() {
		ready = false;
	}

	public void doDetection(byte[] nv21, int w, int h, int angle) {
		if (!ready || listener == null) {
			return;
		}
		byte[] y = Arrays.copyOf(nv21, w * h), before = last;
		DetectionFrame frame = frame(y, w, h);
		frames++;
		last = y;
		float score = Math.abs(frame.brightness - 128);
		if (frame.face != null && (best == null || score < bestScore)) {
			best = y;
			bestScore = score;
		}
		boolean action = type != DetectionType.NONE && type != DetectionType.DONE;
		long left = start + config.timeout - SystemClock.uptimeMillis();
		if (action && left < 0) {
			type = DetectionType.NONE;
			listener.onDetectionFailed(DetectionFailedType.TIMEOUT);
		} else if (action && before != null && diff(before, y) > 16) {
			done += type + " ";
			changeDetectionType(listener.onDetectionSuccess(frame));
		} else {
			listener.onFrameDetected(left, frame);
		}
	}

	public FaceIDDataStruct getFaceIDDataStruct() {
		FaceIDDataStruct data = new FaceIDDataStruct();
		data.delta = frames + " frames; " + done.trim();
		data.images = new HashMap<String, byte[]>();
		data.images.put("image_best", best);
		data.images.put("image_env", last);
		return data;
	}

	private static long diff(byte[] a, byte[] b) {
		long sum = 0;
		for (int i = 0; i < a.length; i++) {
			sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
		}
		return sum / a.length;
	}

	private static DetectionFrame frame(byte[] y, int w, int h) {
		DetectionFrame frame = new DetectionFrame();
		int l = w, t = h, r = 0, b = 0;
		for (int i = 0; i < y.length; i++) {
			if ((y[i] & 0xff) >= 16) {
				l = Math.min(l, i % w);
				r = Math.max(r, i % w + 1);
				t = Math.min(t, i / w);
				b = Math.max(b, i / w + 1);
			}
		}
		if (r == 0) {
			return frame;
		}
		int mx = (l + r) / 2, my = (t + b) / 2;
		frame.brightness = stats(y, w, l, t, r, b)[1];
		frame.sizeRatio = (r - l) * (b - t) / (float) y.length;
		frame.face = new FaceInfo();
		frame.face.eyeLeftOcclusion = stats(y, w, l, t, mx, my)[0];
		frame.face.eyeRightOcclusion = stats(y, w, mx, t, r, my)[0];
		frame.face.mouthOcclusion = stats(y, w, (l + mx) / 2, my, (mx + r) / 2, b)[0];
		return frame;
	}

	/** share of pixels under 16 and mean luma in [l, r) x [t, b) */
	private static float[] stats(byte[] y, int w, int l, int t, int r, int b) {
		int dark = 0, n = Math.max(1, (r - l) * (b - t));
		long sum = 0;
		for (int j = t; j < b; j++) {
			for (int i = l; i < r; i++) {
				int v = y[j * w + i] & 0xff;
				sum += v;
				dark += v < 16 ? 1 : 0;
			}
		}
		return new float[] { (float) dark / n, (float) sum / n };
	}
}
