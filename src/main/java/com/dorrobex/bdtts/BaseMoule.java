/*
 * Wraps Baidu speech synthesis as a UZModule, holding the credentials read from the "bdTTS"
 * feature config, the current synthesizer and two callback contexts that subclasses set before
 * each engine call. init builds one shared listener on first use, picks online or mixed mode,
 * turns the options into engine parameters through getParams and creates a MySyntherizer whose
 * init result is reported to the calling context. While synContext is set, the listener appends
 * each synthesized chunk to a timestamped .pcm file and reports its path once on finish. Engine
 * errors go to backcContext.
 */
package com.dorrobex.bdtts;

import android.text.TextUtils;

import com.dorrobex.bdtts.control.InitConfig;
import com.dorrobex.bdtts.control.MySyntherizer;
import com.dorrobex.bdtts.control.OfflineResource;
import com.dorrobex.bdtts.utils.MouleUtil;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BaseMoule extends UZModule {
	/**
	 * Set only while a file synthesis awaits its path; cleared after the path is reported, so each
	 * request gets at most one reply.
	 */
	protected UZModuleContext synContext;
	/**
	 * Context of the latest JS call; listener errors go here, which may not be the call that
	 * caused them.
	 */
	protected UZModuleContext backcContext;

	// 语音合成客户端
	protected MySyntherizer synthesizer = null;
	/**
	 * Overwritten by every init call before it is used.
	 */
	TtsMode mode = TtsMode.ONLINE;

	protected String appId = getFeatureValue("bdTTS", "appId_android");
	protected String apiKey = getFeatureValue("bdTTS", "apiKey_android");
	protected String secretKey = getFeatureValue("bdTTS", "secretKey_android");

	public BaseMoule(UZWebView webView) {
		super(webView);
	}

	protected void init(String modeName, int voiceModule, int vol, int speed, int pitch, UZModuleContext moduleContext) {
		// Built once and reused across re-inits, so fileName and filePath carry over between
		// utterances.
		if (syncListener == null) {
			syncListener = new SpeechSynthesizerListener() {
				String fileName = "filename";
				String filePath = "";

				@Override
				public void onSynthesizeStart(String utteranceId) {
					// Each utterance gets a new file named from the current millisecond time plus
					// ".pcm".
					fileName = System.currentTimeMillis() + ".pcm";
				}

				@Override
				public void onSynthesizeDataArrived(String utteranceId,
						byte[] audioData, int progress) {
					if (synContext != null) {
						// Chunks are appended to the same file; filePath keeps whatever appendFile
						// returned for the last chunk.
						filePath = MouleUtil.appendFile(audioData, fileName);
					}
				}

				@Override
				public void onSynthesizeFinish(String utteranceId) {
					if (synContext != null) {
						HashMap<String, Object> par = new HashMap<String, Object>();
						par.put("path", filePath);
						MouleUtil.succes(synContext, par, true);
						// Cleared after replying so finish events from later speak calls do not
						// report a path again.
						synContext = null;
					}
				}

				@Override
				public void onSpeechStart(String utteranceId) {
				}

				@Override
				public void onSpeechProgressChanged(String utteranceId,
						int progress) {
				}

				@Override
				public void onSpeechFinish(String utteranceId) {
				}

				@Override
				public void onError(String utteranceId, SpeechError error) {
					if (backcContext != null) {
						errorCallBack(backcContext, error.code,
								error.description);
					}
				}
			};
		}
		// Only the exact string "ONLINE" selects online mode; any other value, including null or
		// empty, selects MIX.
		if (TextUtils.equals(modeName, "ONLINE")) {
			mode = TtsMode.ONLINE;
		} else {
			mode = TtsMode.MIX;
		}

		// When the flag is still set, no new synthesizer is built and the caller gets an error.
		if (MySyntherizer.isInitied) {
			errorCallBack(moduleContext, -1, "init Already");
		} else {
			final InitConfig initConfig = new InitConfig(appId, apiKey,
					secretKey, mode,
					getParams(voiceModule, vol, speed, pitch, modeName), syncListener);
			synthesizer = new MySyntherizer(context(), initConfig,
					new MySyntherizer.InitListener() {

						@Override
						public void success() {
							MouleUtil.succes(moduleContext);
						}

						@Override
						public void error(int code, String msg) {
							errorCallBack(moduleContext, code, msg);
						}
					});
		}

	}

	/**
	 * Shared by every init call on this module instance.
	 */
	private SpeechSynthesizerListener syncListener;

	protected boolean isInited() {
		// Both checks are needed: synthesizer is nulled on release even if the static flag stays
		// true.
		return synthesizer != null && MySyntherizer.isInitied;
	}

	private Map<String, String> getParams(int voiceModule, int vol, int speed,
			int pitch, String modeName) {
		Map<String, String> params = new HashMap<String, String>();
		// voiceModule maps to speaker ids 1→"1", 2→"3", 3→"4", 4→"2", and anything else→"0"; for
		// example voiceModule 2 sends speaker "3".
		switch (voiceModule) {
		case 1:
			params.put(SpeechSynthesizer.PARAM_SPEAKER, "1");
			break;
		case 2:
			params.put(SpeechSynthesizer.PARAM_SPEAKER, "3");
			break;
		case 3:
			params.put(SpeechSynthesizer.PARAM_SPEAKER, "4");
			break;
		case 4:
			params.put(SpeechSynthesizer.PARAM_SPEAKER, "2");
			break;
		default:
			params.put(SpeechSynthesizer.PARAM_SPEAKER, "0");
			break;
		}
		// 设置合成的音量
		params.put(SpeechSynthesizer.PARAM_VOLUME, String.valueOf(vol));
		// 设置合成的语速
		params.put(SpeechSynthesizer.PARAM_SPEED, String.valueOf(speed));
		// 设置合成的语调
		params.put(SpeechSynthesizer.PARAM_PITCH, String.valueOf(pitch));
		// The mix-mode parameter is added only for non-ONLINE modes, matching the choice in init.
		if (!TextUtils.equals(modeName, "ONLINE")) {
			params.put(SpeechSynthesizer.PARAM_MIX_MODE,
					SpeechSynthesizer.MIX_MODE_DEFAULT);
		}
		// 离线资源文件
		OfflineResource offlineResource = createOfflineResource("F");
		// 读不到离线资源时不设置模型文件，混合模式由引擎初始化报错
		if (offlineResource == null) {
			return params;
		}
		// 声学模型文件路径 (离线引擎使用)

		params.put(
				SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE,
				offlineResource
						.getTextFilename());
		params.put(
				SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
				offlineResource
						.getModelFilename());
		return params;
	}

	/**
	 * 创建离线合成资源，失败时返回 null
	 */
	protected OfflineResource createOfflineResource(String voiceName) {
		// An IOException is logged and null is returned, so getParams leaves out the model file
		// paths.
		OfflineResource offlineResource = null;
		try {
			offlineResource = new OfflineResource(context(), voiceName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return offlineResource;
	}

	protected void errorCallBack(UZModuleContext moduleContext, int errorCode,
			String msg) {
		// The reply carries errorCode and msg; msg may be null, since most callers pass null.
		HashMap<String, Object> par = new HashMap<String, Object>();
		par.put("errorCode", errorCode);
		par.put("msg", msg);
		MouleUtil.error(moduleContext, par, false);
	}

}
