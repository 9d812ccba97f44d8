/*
 * Robolectric tests of the uzFaceId module inside the engine's activity, with a fresh activity and
 * module for each test method. call records each answer as ret and err joined by a space, so a
 * success, whose err is null, ends in "null". await and deliver let answers that come through the
 * main looper, and liveness screen results, arrive before the checks.
 */
package com.uzmap.pkg.uzmodules.uzFaceId;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.faceiddemo.project.LivenessActivity;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UzFaceIdTest {

	private static final String REFUSED = "{\"status\":false} {\"code\":1}";
	private final List<String> answers = new CopyOnWriteArrayList<String>();
	private final UZAppActivity activity = Robolectric.buildActivity(UZAppActivity.class).setup().get();
	private final UzFaceId module = (UzFaceId) activity.modules.get("uzFaceId");

	private UZModuleContext call(String params) throws Exception {
		return new UZModuleContext(new JSONObject(params), (ret, err, delete) -> answers.add(ret + " " + err));
	}

	/**
	 * Gives up after 100 rounds of 50 ms, about 5 s, without failing. The assertion that follows
	 * then shows what did arrive.
	 */
	private void await(int count) throws Exception {
		for (int i = 0; i < 100 && answers.size() < count; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/**
	 * The start is posted to the main looper, so idle() must run before a result can be received.
	 * The same intent goes to receiveResult so the shadow can match it to that request.
	 */
	private void deliver(String result) {
		Intent intent = new Intent(activity, LivenessActivity.class);
		module.startActivityForResult(intent, 100);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(activity).receiveResult(intent, 10, new Intent().putExtra("result", "{\"result\":\"" + result + "\"}"));
	}

	@Test
	public void authAndOpenCustomDetectAreRefusedWithoutLicence() throws Exception {
		module.jsmethod_auth(call("{}"));
		module.jsmethod_openCustomDetect(call("{\"actionArray\":[1,2]}"));
		await(2);
		assertEquals(List.of(REFUSED, REFUSED), answers);
	}

	@Test
	public void screenResultReachesThePageAndGetImagePathFollowsIt() throws Exception {
		module.jsmethod_getImagePath(call("{}"));
		assertEquals("还未调用活体检测接口", ShadowToast.getTextOfLatestToast());
		module.jsmethod_openCustomDetect(call("{}"));
		await(1);
		module.detectionStarted = true; // as a licence would leave it
		deliver("unrecognized");
		deliver("fail");
		module.jsmethod_getImagePath(call("{}"));
		assertEquals("活体检测失败不返回路径", ShadowToast.getTextOfLatestToast());
		LivenessActivity.imageBest = "/best.png";
		deliver("succeed");
		module.jsmethod_getImagePath(call("{}"));
		// org.json writes / as \/, so "/best.png" appears as "\/best.png".
		assertEquals(List.of(REFUSED, "{\"eventType\":\"unrecognized\"} {}", "{\"eventType\":\"fail\"} {}",
				"{\"eventType\":\"succeed\"} {}", "{\"imagePath\":\"\\/best.png\"} null"), answers);
	}
}
