/*
 * Checks the end of the liveness screen against a local verify server. The server knows one name
 * and identity pair, mapped to a face, plus three attack markers. Its address reaches the request
 * code through the "uzkit.request.host" system property. verify() builds the screen, writes the
 * best image and the environment image as temp files holding the given text, and calls
 * requestIdentify by reflection. It then waits for the screen to finish and returns its result
 * code and result word.
 */
package com.example.faceiddemo.project;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.megvii.faceid.VerifyServer;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LivenessVerifyTest {

	@BeforeClass
	public static void startServer() throws Exception {
		VerifyServer server = new VerifyServer(Map.of("张三,110101", "FACE"),
				Map.of("synthetic_face", "SYNTH", "mask", "MASK", "screen_replay", "REPLAY"));
		// It is set once for the class, before any screen is built, so every request goes to this
		// server's port.
		System.setProperty("uzkit.request.host", "http://127.0.0.1:" + server.port);
	}

	// The screen's end: images saved, then verify.
	private String verify(String identity, String thresholds, String best, String env) throws Exception {
		Intent intent = new Intent().putExtra("name", "张三").putExtra("identity", identity)
				.putExtra("thresholds", thresholds).putIntegerArrayListExtra("tempSetp", new ArrayList<Integer>(List.of(1)));
		LivenessActivity screen = Robolectric.buildActivity(LivenessActivity.class, intent).setup().get();
		// imageBest is static, so each call replaces the value the previous screen left.
		LivenessActivity.imageBest = Files.writeString(Files.createTempFile("best", ""), best).toString();
		ReflectionHelpers.setField(screen, "image_env", Files.writeString(Files.createTempFile("env", ""), env).toString());
		ReflectionHelpers.setField(screen, "jsonObject", new JSONObject());
		ReflectionHelpers.callInstanceMethod(screen, "requestIdentify");
		// Polls up to 100 times at 50 ms, about five seconds. The looper is drained each time so
		// the request's answer can finish the screen.
		for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return shadowOf(screen).getResultCode() + " " + new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("result")).getString("result");
	}

	@Test
	public void faceScoreAgainstTheChosenThreshold() throws Exception {
		// The best image "FACx" is close to the enrolled "FACE" but not equal. It passes at
		// threshold 1e-4 and fails at 1e-5.
		assertEquals("10 succeed", verify("110101", "1e-4", "FACx", "room"));
		assertEquals("10 unrecognized", verify("110101", "1e-5", "FACx", "room"));
	}

	@Test
	public void fakeMaskReplayOrRefusalIsUnrecognized() throws Exception {
		for (String attack : new String[] {"SYNTH", "MASK", "REPLAY"}) {
			// Each attack marker in the environment image makes the check fail, even with the
			// exact face and threshold 1e-6.
			assertEquals("10 unrecognized", verify("110101", "1e-6", "FACE", attack));
		}
		// Identity "9" is not known to the server.
		assertEquals("10 unrecognized", verify("9", "1e-6", "FACE", "room"));
		// a threshold the answer does not hold
		assertEquals("10 unrecognized", verify("110101", "1e-2", "FACE", "room"));
	}
}
