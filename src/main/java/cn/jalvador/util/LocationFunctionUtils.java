package cn.jalvador.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Voice clips travel in chat messages as Base64 text.
 */
public class LocationFunctionUtils {

	/**
	 * The file's bytes as one line of Base64 text; null when the file can't be read.
	 */
	public static String getAmrString(File file) throws UnsupportedEncodingException {
		byte[] data;
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				data = out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return new String(Base64.encode(data, Base64.NO_WRAP), "UTF-8");
	}

	/**
	 * The bytes of a Base64 text made by getAmrString.
	 */
	public static byte[] getAmrByte(String base64) {
		return Base64.decode(base64, Base64.DEFAULT);
	}
}
