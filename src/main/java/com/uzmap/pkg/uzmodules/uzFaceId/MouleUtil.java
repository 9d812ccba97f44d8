package com.uzmap.pkg.uzmodules.uzFaceId;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MouleUtil {

	private static final String ASSET = "file:///android_asset/";

	// A file readable by path: the engine's real path, or an asset copied to the cache folder.
	public static String getReadPath(UZModule module, String path) {
		String real = module.makeRealPath(path);
		if (!real.startsWith(ASSET)) {
			return real.replaceFirst("^file://", "");
		}
		String name = real.substring(ASSET.length());
		File file = new File(module.getContext().getCacheDir(), name);
		file.getParentFile().mkdirs();
		try (InputStream in = module.getContext().getAssets().open(name)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getPath();
	}
}
