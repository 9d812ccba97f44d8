/*
 * Wraps one SpeechSynthesizer so that all its setup happens in the constructor: listener, app id,
 * keys, every extra param, and then initTts in the chosen mode. The result is reported once
 * through InitListener, as error with the engine's code or as success. After that, each method
 * passes straight to the engine and returns its int code unchanged. The static isInitied flag is
 * shared by every instance: a successful start sets it, and release() on any instance clears it.
 */
package com.dorrobex.bdtts.control;

import android.content.Context;
import android.util.Pair;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;

import java.util.List;
import java.util.Map;

/**
 * 合成引擎的封装：按 InitConfig 设置并启动引擎
 */
public class MySyntherizer {

	public interface InitListener {
		void success();

		void error(int code, String msg);
	}

	// true while an engine is up
	public static boolean isInitied = false;

	private SpeechSynthesizer mSpeechSynthesizer;

	/**
	 * Setup order matters. The listener, id, keys and params are all set on the engine before
	 * initTts, so they are in place when it starts. Only then does the success or error callback
	 * run.
	 */
	public MySyntherizer(Context context, InitConfig config, InitListener listener) {
		mSpeechSynthesizer = new SpeechSynthesizer();
		mSpeechSynthesizer.setSpeechSynthesizerListener(config.listener);
		mSpeechSynthesizer.setAppId(config.appId);
		mSpeechSynthesizer.setApiKey(config.appKey, config.secretKey);
		for (Map.Entry<String, String> e : config.params.entrySet()) {
			mSpeechSynthesizer.setParam(e.getKey(), e.getValue());
		}
		int result = mSpeechSynthesizer.initTts(config.ttsMode);
		// A nonzero code from initTts skips success and leaves isInitied as it was.
		if (result != 0) {
			listener.error(result, "initTts error");
			return;
		}
		isInitied = true;
		listener.success();
	}

	public AuthInfo authCheck(TtsMode mode) {
		return mSpeechSynthesizer.auth(mode);
	}

	public int speak(String text) {
		// Every utterance uses the same id "0".
		return mSpeechSynthesizer.speak(text, "0");
	}

	public int synthesize(String text) {
		return mSpeechSynthesizer.synthesize(text, "0");
	}

	public int batchSpeak(List<Pair<String, String>> texts) {
		return mSpeechSynthesizer.batchSpeak(texts);
	}

	public int pause() {
		return mSpeechSynthesizer.pause();
	}

	public int resume() {
		return mSpeechSynthesizer.resume();
	}

	public int stop() {
		return mSpeechSynthesizer.stop();
	}

	public int release() {
		// The flag is cleared before the engine is released, even if release returns an error
		// code.
		isInitied = false;
		return mSpeechSynthesizer.release();
	}
}
