/*
 * Drives the liveness screen with a fake device. Camera 1 is set up as a front camera with
 * orientation 270, next to a plain camera 0. There is also a test accelerometer, and a media info
 * provider so sound players can be created. setUp launches the activity with the intent extras it
 * reads, takes its camera through reflection, and reports the preview surface as available. It
 * then sends an upright tilt. Each test feeds synthetic preview frames through the camera callback
 * and drains the main looper after each one. It then reads the prompt texts, the sound chosen, the
 * dialog, or the result the activity finishes with.
 */
package com.example.faceiddemo.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.example.faceiddemo.help.ICamera;
import com.example.faceiddemo.view.SweepGradientCircleProgressBar;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LivenessActivityTest {

	private ActivityController<LivenessActivity> controller;
	private LivenessActivity activity;
	/**
	 * Built through the shadow because Sensor has no public constructor. It must also be added to
	 * the SensorManager shadow before the activity registers for it.
	 */
	private Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private Camera camera;

	@Before
	public void setUp() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// 270 is the value ICamera.getCameraAngle turns into a display rotation of 90 while the
		// screen is not rotated.
		front.orientation = 270;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		shadowOf(sensors()).addSensor(sensor);
		// Every media source reports the same info, so MediaPlayer.create works for any raw sound
		// resource the activity plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivenessActivity.class);
		intent.putExtra("name", "");
		intent.putExtra("identity", "");
		intent.putExtra("thresholds", "1e-4");
		intent.putExtra("apiKey", "");
		intent.putExtra("apiSecret", "");
		// The steps the screen will ask for, in the order given here.
		intent.putIntegerArrayListExtra("tempSetp", new ArrayList<Integer>(Arrays.asList(2, 1)));
		controller = Robolectric.buildActivity(LivenessActivity.class, intent).setup();
		activity = controller.get();
		// The camera field is read after setup, because the activity opens the camera while it
		// starts.
		camera = ((ICamera) ReflectionHelpers.getField(activity, "mICamera")).mCamera;
		TextureView preview = view("liveness_layout_textureview");
		// The test calls the listener itself, since nothing creates a real surface under
		// Robolectric. This is what starts the preview in the tests that check it.
		preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 251, 334);
		// 9.8 on y is a phone held upright. framePrompts tilts it away to get the posture prompt.
		tilt(9.8f);
	}

	@After
	public void tearDown() {
		// Takes the activity through its closing callbacks, so camera and sensor teardown runs
		// after every test.
		controller.pause().stop().destroy();
	}

	private SensorManager sensors() {
		return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
	}

	private void tilt(float y) {
		shadowOf(sensors()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(sensor, new float[] { 0, y, 0 }).build());
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(String name) {
		return (T) activity.findViewById(UZResourcesIDFinder.getResIdID(name));
	}

	private String prompt() {
		return ((TextView) view("show_alter")).getText().toString();
	}

	private String step() {
		return ((TextView) view("show_alter_animation")).getText().toString();
	}

	private String result() throws Exception {
		// The screen must have finished with result code 10. The answer is the "result" field
		// inside the JSON string extra "result".
		assertEquals(10, shadowOf(activity).getResultCode());
		return new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("result")).getString("result");
	}

	private static final int EYES = 1, MOUTH = 2, WHOLE = 3;

	/** a face box over the middle quarter of a 640x480 frame, or all of it; eyes or mouth covered */
	private void frame(int luma, int times, int... how) {
		int cover = how.length > 0 ? how[0] : 0;
		int w = 640, h = 480;
		// w * h * 3 / 2 is the size of a frame with a full luma plane and a half-size chroma
		// plane: 640 * 480 * 3 / 2 = 460800 bytes. Only the first 307200 bytes, the luma, are
		// filled; the chroma stays 0.
		byte[] data = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The default face box is x 160 to 479 and y 120 to 359, half the width and half
				// the height. WHOLE lights every pixel.
				boolean face = cover == WHOLE || x >= 160 && x < 480 && y >= 120 && y < 360;
				// EYES blanks the top-left quadrant (x below 320, y below 240). MOUTH blanks x 240
				// to 399 from y 240 down.
				boolean covered = cover == EYES && x < 320 && y < 240 || cover == MOUTH && x >= 240 && x < 400 && y >= 240;
				data[y * w + x] = (byte) (face && !covered ? luma : 0);
			}
		}
		for (int i = 0; i < times; i++) {
			// Each frame goes through the preview callback the activity set. The looper is drained
			// after each one so UI updates posted by the frame are applied before the next.
			shadowOf(camera).invokePreviewCallback(data);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void opensWithItsLayout() {
		assertTrue(view("mo_detection_step_timeout_progressBar") instanceof SweepGradientCircleProgressBar);
		assertEquals(View.INVISIBLE, view("progess_deal_rl").getVisibility());
		assertTrue(shadowOf(camera).isPreviewing());
		// Two frames at luma 100 are enough to show the first step's text.
		frame(100, 2);
		assertEquals("请张嘴", step());
	}

	@Test
	public void twoActionsAnswerSucceed() throws Exception {
		frame(100, 2);
		// A single brighter frame after two steady ones moves the screen to the next step, "请眨眼".
		frame(180, 1);
		assertEquals("请眨眼", step());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MediaPlayer sound = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mIMediaPlayer"), "mMediaPlayer");
		// One second later, the step's prompt sound is the raw resource "meglive_blink".
		assertEquals(UZResourcesIDFinder.getResRawID("meglive_blink"), shadowOf(sound).getSourceResId());
		frame(100, 1);
		// One more frame at the steady level completes the last step, and the screen returns
		// "succeed".
		assertEquals("succeed", result());
		assertTrue(new File(LivenessActivity.imageBest).isFile());
	}

	@Test
	public void timeoutFailsBackToStepZero() {
		frame(100, 2);
		frame(180, 1);
		assertEquals("请眨眼", step());
		// After 3001 simulated seconds a frame shows the first step's text again, so the progress
		// made was lost.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3001));
		frame(180, 1);
		assertEquals("请张嘴", step());
	}

	@Test
	public void framePrompts() {
		// A y reading of 3 is far from upright and draws the posture prompt.
		tilt(3);
		frame(100, 1);
		assertEquals("请调整姿势", prompt());
		tilt(9.8f);
		// Eleven frames are given for each case, and each case must bring its own prompt: eyes
		// covered, mouth covered, too bright at luma 230, and a face filling the frame.
		frame(100, 11, EYES);
		assertEquals("请勿遮挡眼睛", prompt());
		frame(100, 11, MOUTH);
		assertEquals("请勿遮挡嘴", prompt());
		frame(230, 11);
		assertEquals("请让光线再暗点", prompt());
		frame(100, 11, WHOLE);
		assertEquals("请离远一些", prompt());
	}

	private Dialog timeOut() {
		LivenessActivity.MyTimerTask task = ReflectionHelpers.getField(activity, "mTimerTask");
		// The scheduled task is cancelled so only this direct run fires. With time set to 1, that
		// one run is the last tick and opens the timeout dialog.
		task.cancel();
		ReflectionHelpers.setField(activity, "time", 1);
		task.run();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void timeoutDialogRetriesOrClosesUnrecognized() throws Exception {
		Dialog dialog = timeOut();
		dialog.findViewById(UZResourcesIDFinder.getResIdID("self_dialog_yes")).performClick();
		assertTrue(!dialog.isShowing() && !activity.isFinishing());
		// "yes" closes the dialog, keeps the screen open, and sets the countdown back to 30.
		assertEquals(30, (int) ReflectionHelpers.getField(activity, "time"));
		timeOut().findViewById(UZResourcesIDFinder.getResIdID("self_dialog_no")).performClick();
		// "no" ends the screen with the result "unrecognized".
		assertEquals("unrecognized", result());
	}

	@Test
	public void closeButtonFinishes() {
		view("finish_iv").performClick();
		assertTrue(activity.isFinishing());
		// Closing from the button must also release the camera.
		assertTrue(shadowOf(camera).isReleased());
	}
}
