/*
 * Copies the shared text model and one voice model out of the app's assets into its files
 * directory. The constructor returns their absolute paths through two getters, so the engine can
 * be given real files. A copy is made only when the target does not exist yet. A file already
 * there, even a partial one, is reused as is.
 */
package com.dorrobex.bdtts.control;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * 离线资源：把文本模型和声学模型从 assets 复制到应用的 files 目录（只复制一次）
 */
public class OfflineResource {

	private final String textFilename;
	private final String modelFilename;

	public OfflineResource(Context context, String voiceName) throws IOException {
		textFilename = copyAssetsFile(context, "tts_text_model.dat");
		// The voice file name is built from voiceName: "x" looks for the asset tts_speech_x.dat. A
		// missing asset throws IOException from the constructor.
		modelFilename = copyAssetsFile(context, "tts_speech_" + voiceName + ".dat");
	}

	private static String copyAssetsFile(Context context, String name) throws IOException {
		File file = new File(context.getFilesDir(), name);
		// No overwrite: Files.copy is called only when the file is absent, so a newer asset
		// replaces nothing once a copy exists.
		if (!file.exists()) {
			try (InputStream in = context.getAssets().open(name)) {
				Files.copy(in, file.toPath());
			}
		}
		return file.getAbsolutePath();
	}

	public String getTextFilename() {
		return textFilename;
	}

	public String getModelFilename() {
		return modelFilename;
	}
}
