/*
 * Runs the speech module's script methods inside a Robolectric-built app. The module is fetched as
 * "bdTTS" from the activity's module table, so each test starts with a fresh activity and module.
 * call() builds a UZModuleContext whose callback records every answer as a {ret, err} pair. Tests
 * then check the answers either right away or after idle() has advanced the main looper. That
 * shows which methods answer at once and which answer later.
 */
package com.dorrobex.bdtts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.tts.client.TtsMode;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UZBdTTsMoudleTest {

	private UZBdTTsMoudle module;

	@Before
	public void setUp() {
		// setup() runs the activity through creation and resume, which fills its modules map. The
		// cast fails if "bdTTS" maps to another class.
		module = (UZBdTTsMoudle) Robolectric.buildActivity(UZAppActivity.class).setup().get().modules.get("bdTTS");
	}

	/** Calls the method; the list gets each answer as {ret, err}. */
	private List<JSONObject[]> call(Consumer<UZModuleContext> method, String params) throws Exception {
		List<JSONObject[]> answers = new ArrayList<JSONObject[]>();
		// The list is returned before any late answer arrives, and answers posted later are
		// appended to it. Tests inspect it only after idling when they expect delayed callbacks.
		method.accept(new UZModuleContext(new JSONObject(params), (ret, err, delete) -> answers.add(new JSONObject[] {ret, err})));
		return answers;
	}

	private void assertSuccess(List<JSONObject[]> answers) {
		// Exactly one answer is required, so a method that answers twice fails this check too.
		assertEquals(1, answers.size());
		assertTrue(answers.get(0)[0].optBoolean("status"));
		assertNull(answers.get(0)[1]);
	}

	private void idle() {
		// Runs everything due on the main looper within ten seconds of simulated time, without
		// waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	@Test
	public void init() throws Exception {
		assertSuccess(call(module::jsmethod_init, "{\"mode\":\"MIX\",\"volume\":9}"));
		// The "mode" string is read into the module's mode field as the matching TtsMode constant.
		assertEquals(TtsMode.MIX, module.mode);
	}

	@Test
	public void authCheckIsRefused() throws Exception {
		call(module::jsmethod_init, "{}");
		// The refusal is the first answer's error object: errorCode -1 and a message containing
		// "missing".
		JSONObject err = call(module::jsmethod_authCheck, "{\"mode\":\"ONLINE\"}").get(0)[1];
		assertEquals(-1, err.getInt("errorCode"));
		assertTrue(err.getString("msg").contains("missing"));
	}

	@Test
	public void speakAndBatchSpeak() throws Exception {
		call(module::jsmethod_init, "{}");
		List<JSONObject[]> speak = call(module::jsmethod_speak, "{\"text\":\"hello\"}");
		// Each entry in texts gives a message, and position is optional. batchSpeak answers at
		// once, while speak's answer is checked only after idling.
		assertSuccess(call(module::jsmethod_batchSpeak, "{\"texts\":[{\"message\":\"one\",\"position\":1},{\"message\":\"two\"}]}"));
		idle();
		assertSuccess(speak);
	}

	@Test
	public void pauseResumeStop() throws Exception {
		call(module::jsmethod_init, "{}");
		call(module::jsmethod_speak, "{\"text\":\"hello\"}");
		// The speak call is drained first, so pause, resume and stop act on speech already
		// started. Each of them must answer success exactly once.
		shadowOf(Looper.getMainLooper()).idle();
		assertSuccess(call(module::jsmethod_speakPause, "{}"));
		assertSuccess(call(module::jsmethod_speakResume, "{}"));
		assertSuccess(call(module::jsmethod_stop, "{}"));
	}

	@Test
	public void synthesizeCallsBackOnceWithTheAudioFile() throws Exception {
		call(module::jsmethod_init, "{}");
		List<JSONObject[]> answers = call(module::jsmethod_synthesize, "{\"text\":\"hello\"}");
		// synthesize gives no answer until the main looper runs.
		assertEquals(0, answers.size());
		idle();
		call(module::jsmethod_speak, "{\"text\":\"more\"}");
		idle();
		// After a second call and more idling, still exactly one answer: the later speak adds
		// nothing to this list.
		assertSuccess(answers);
		File file = new File(answers.get(0)[0].getString("path"));
		// The file returned must be 5 * 4800 * 2 = 48000 bytes long. It is deleted so later runs
		// start from nothing.
		assertEquals(5 * 4800 * 2, file.length());
		assertTrue(file.delete());
	}

	@Test
	public void voiceModuleSelectsSpeaker() throws Exception {
		// voiceModule 2 is speaker 3: the engine's tone is 100 + 50 * speaker + 10 * pitch Hz
		call(module::jsmethod_init, "{\"voiceModule\":2}");
		List<JSONObject[]> answers = call(module::jsmethod_synthesize, "{\"text\":\"a\"}");
		idle();
		File file = new File(answers.get(0)[0].getString("path"));
		// The file is read as 16-bit little-endian samples.
		ByteBuffer pcm = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int crossings = 0;
		for (int i = 2; i < pcm.limit(); i += 2) {
			// Counts sign changes between adjacent samples. A pure tone has two per cycle.
			crossings += (pcm.getShort(i - 2) < 0) != (pcm.getShort(i) < 0) ? 1 : 0;
		}
		// Frequency is crossings / 2 / seconds, and seconds is samples / 16000. For example, 600
		// crossings over 16000 samples give 600 * 16000 / 2 / 16000 = 300. Allowing 5 either side,
		// the tone must be near 300.
		assertEquals(300, crossings * 16000 / 2 / (pcm.limit() / 2), 5);
		file.delete();
	}

	@Test
	public void releaseThenHasNoInit() throws Exception {
		// Without init, speak answers with the error message "has no init".
		assertEquals("has no init", call(module::jsmethod_speak, "{\"text\":\"a\"}").get(0)[1].getString("msg"));
		call(module::jsmethod_init, "{}");
		assertSuccess(call(module::jsmethod_release, "{}"));
		// After release, stop fails the same way as before init.
		assertEquals("has no init", call(module::jsmethod_stop, "{}").get(0)[1].getString("msg"));
	}

	@Test
	public void emptyOrUnspeakableText() throws Exception {
		call(module::jsmethod_init, "{}");
		// Empty text and a missing texts key are both refused at once with errorCode -2.
		assertEquals(-2, call(module::jsmethod_speak, "{\"text\":\"\"}").get(0)[1].getInt("errorCode"));
		assertEquals(-2, call(module::jsmethod_batchSpeak, "{}").get(0)[1].getInt("errorCode"));
		List<JSONObject[]> answers = call(module::jsmethod_speak, "{\"text\":\"...\"}");
		idle();
		// Text the engine cannot voice gets a second answer after idling, carrying errorCode -4.
		assertEquals(-4, answers.get(1)[1].getInt("errorCode"));
	}
}
