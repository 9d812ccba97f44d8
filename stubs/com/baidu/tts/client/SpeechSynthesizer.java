/*
 * Stand-in for the speech engine SDK (not served). It makes 16-bit mono PCM at 16 kHz itself: one
 * tone per character (silence for what is not a letter or digit), its pitch from the speaker and
 * pitch params, loudness from volume, length from speed. Utterances run in turn on the main looper,
 * then speech goes on a character per tone length, so pause, resume and stop act on it. auth
 * stands for a licence server and always refuses.
 */
package com.baidu.tts.client;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.tts.auth.AuthInfo;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {

	public static final String PARAM_SPEAKER = "speaker", PARAM_VOLUME = "volume", PARAM_SPEED = "speed",
			PARAM_PITCH = "pitch", PARAM_MIX_MODE = "mix_mode", MIX_MODE_DEFAULT = "default",
			PARAM_TTS_TEXT_MODEL_FILE = "text_model_file", PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";
	private static final int RATE = 16000;

	private static class Utterance {
		final String text, id;
		final boolean play;

		Utterance(String text, String id, boolean play) {
			this.text = text;
			this.id = id;
			this.play = play;
		}
	}

	private final Map<String, String> params = new HashMap<String, String>();
	private final ArrayDeque<Utterance> queue = new ArrayDeque<Utterance>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SpeechSynthesizerListener listener;
	private String appId, apiKey, secretKey;
	private boolean ready, paused;
	private Utterance playing;
	private int spoken;

	private final Runnable step = new Runnable() {
		public void run() {
			if (playing != null) {
				listener.onSpeechProgressChanged(playing.id, ++spoken);
				if (spoken == playing.text.length()) {
					listener.onSpeechFinish(playing.id);
					playing = null;
				}
			}
			while (playing == null && !queue.isEmpty()) {
				Utterance next = queue.poll();
				if (make(next) && next.play) {
					playing = next;
					spoken = 0;
					listener.onSpeechStart(next.id);
				}
			}
			if (playing != null) {
				handler.postDelayed(this, millis());
			}
		}
	};

	public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
		this.listener = listener;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setApiKey(String apiKey, String secretKey) {
		this.apiKey = apiKey;
		this.secretKey = secretKey;
	}

	public int setParam(String key, String value) {
		params.put(key, value);
		return 0;
	}

	/** -3 in mix mode when a model file is not set or can't be read; online mode needs none. */
	public int initTts(TtsMode mode) {
		if (mode == TtsMode.MIX && (!canRead(PARAM_TTS_TEXT_MODEL_FILE) || !canRead(PARAM_TTS_SPEECH_MODEL_FILE))) {
			return -3;
		}
		ready = true;
		return 0;
	}

	public AuthInfo auth(TtsMode mode) {
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secretKey)) {
			return new AuthInfo(new SpeechError(-1, mode + ": appId, apiKey or secretKey missing"));
		}
		return new AuthInfo(new SpeechError(-2, mode + ": licence refused for appId " + appId));
	}

	public int speak(String text, String utteranceId) {
		return add(Collections.singletonList(new Pair<String, String>(text, utteranceId)), true);
	}

	public int synthesize(String text, String utteranceId) {
		return add(Collections.singletonList(new Pair<String, String>(text, utteranceId)), false);
	}

	public int batchSpeak(List<Pair<String, String>> texts) {
		return add(texts, true);
	}

	public int pause() {
		if (!ready) {
			return -1;
		}
		paused = true;
		handler.removeCallbacks(step);
		return 0;
	}

	public int resume() {
		if (!ready) {
			return -1;
		}
		if (paused) {
			paused = false;
			handler.postDelayed(step, playing == null ? 0 : millis());
		}
		return 0;
	}

	public int stop() {
		if (!ready) {
			return -1;
		}
		queue.clear();
		playing = null;
		paused = false;
		handler.removeCallbacks(step);
		return 0;
	}

	public int release() {
		int result = stop();
		ready = false;
		return result;
	}

	/** -1 before init or after release, -2 for an empty text or an empty batch. */
	private int add(List<Pair<String, String>> texts, boolean play) {
		if (!ready) {
			return -1;
		}
		if (texts.isEmpty()) {
			return -2;
		}
		for (Pair<String, String> text : texts) {
			if (TextUtils.isEmpty(text.first)) {
				return -2;
			}
		}
		for (Pair<String, String> text : texts) {
			queue.add(new Utterance(text.first, text.second, play));
		}
		if (playing == null && !paused) {
			handler.removeCallbacks(step);
			handler.post(step);
		}
		return 0;
	}

	private boolean make(Utterance u) {
		if (u.text.chars().noneMatch(Character::isLetterOrDigit)) {
			listener.onError(u.id, new SpeechError(-4, "nothing to speak in \"" + u.text + "\""));
			return false;
		}
		listener.onSynthesizeStart(u.id);
		double hz = 100 + 50 * num(PARAM_SPEAKER) + 10 * num(PARAM_PITCH);
		int amp = 2000 * num(PARAM_VOLUME);
		int n = RATE * millis() / 1000;
		for (int i = 0; i < u.text.length(); i++) {
			byte[] pcm = new byte[n * 2];
			for (int k = 0; k < n && Character.isLetterOrDigit(u.text.charAt(i)); k++) {
				short s = (short) (amp * Math.sin(2 * Math.PI * hz * k / RATE));
				pcm[2 * k] = (byte) s;
				pcm[2 * k + 1] = (byte) (s >> 8);
			}
			listener.onSynthesizeDataArrived(u.id, pcm, i + 1);
		}
		listener.onSynthesizeFinish(u.id);
		return true;
	}

	private boolean canRead(String key) {
		return params.get(key) != null && new File(params.get(key)).canRead();
	}

	private int millis() {
		return Math.max(50, 400 - 20 * num(PARAM_SPEED));
	}

	private int num(String key) {
		return Integer.parseInt(params.get(key));
	}
}
