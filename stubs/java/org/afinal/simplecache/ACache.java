/*
 * Replacement written for this project of ASimpleCache's ACache, which no registry serves.
 * A cache of JSON arrays in files of one folder, each kept for the seconds given to put().
 * A file holds the expiry time in milliseconds on its first line and the array after it.
 */
package org.afinal.simplecache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class ACache {

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(File cacheDir) {
		cacheDir.mkdirs();
		return new ACache(cacheDir);
	}

	public void put(String key, JSONArray value, int saveTime) {
		long expiry = System.currentTimeMillis() + saveTime * 1000L;
		try {
			OutputStream out = new FileOutputStream(file(key));
			try {
				out.write((expiry + "\n" + value.toString()).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The array put under key, or null when there is none or it has expired. */
	public JSONArray getAsJSONArray(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			String text = bytes.toString("UTF-8");
			int newline = text.indexOf('\n');
			if (newline < 0 || System.currentTimeMillis() > Long.parseLong(text.substring(0, newline))) {
				file.delete();
				return null;
			}
			return new JSONArray(text.substring(newline + 1));
		} catch (IOException | JSONException | NumberFormatException e) {
			return null;
		}
	}

	private File file(String key) {
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}
}
