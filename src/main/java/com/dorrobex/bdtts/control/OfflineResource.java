package com.dorrobex.bdtts.control;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 离线资源：把文本模型和声学模型从 assets 复制到应用的 files 目录（只复制一次）
 */
public class OfflineResource {

	private final String textFilename;
	private final String modelFilename;

	public OfflineResource(Context context, String voiceName) throws IOException {
		textFilename = copyAssetsFile(context, "tts_text_model.dat");
		modelFilename = copyAssetsFile(context, "tts_speech_" + voiceName + ".dat");
	}

	private static String copyAssetsFile(Context context, String name) throws IOException {
		File file = new File(context.getFilesDir(), name);
		if (!file.exists()) {
			try (InputStream in = context.getAssets().open(name);
					FileOutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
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
