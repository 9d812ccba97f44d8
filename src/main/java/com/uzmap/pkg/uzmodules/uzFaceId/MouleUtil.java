package com.uzmap.pkg.uzmodules.uzFaceId;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MouleUtil {

	// fs://: the files folder; widget://: assets/widget, copied out to be read.
	public static String getReadPath(UZModule module, String path) {
		if (path.startsWith("fs://")) {
			return module.getContext().getFilesDir() + "/" + path.substring(5);
		}
		if (!path.startsWith("widget://")) {
			return path;
		}
		File file = new File(module.getContext().getCacheDir(), path.substring(9));
		file.getParentFile().mkdirs();
		try (InputStream in = module.getContext().getAssets().open("widget/" + path.substring(9))) {
			// The copy is refreshed on every call, replacing any earlier one.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			// A failed copy is only printed, and the cache path is still returned.
			e.printStackTrace();
		}
		return file.getPath();
	}
}
