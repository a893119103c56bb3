package com.example.testpic;

import android.graphics.Bitmap;

import com.wangjie.fragmenttabhost.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The folder of temporary (compressed) pictures made for uploads.
 */
public class FileUtils {

	private static final String SDPATH = Constants.CACHE_IMAGE_FILE_PATH;

	/**
	 * Saves the bitmap as SDPATH + name + ".JPEG" (JPEG, quality 90); nothing for no bitmap.
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		if (bm == null) {
			return;
		}
		try {
			File dir = new File(SDPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(new File(SDPATH, picName + ".JPEG"));
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the temporary pictures and their folder.
	 */
	public static void deleteDir() {
		File dir = new File(SDPATH);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
	}
}
