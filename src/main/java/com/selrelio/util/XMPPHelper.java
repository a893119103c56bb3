package com.selrelio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.selrelio.app.XXApp;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JID and chat text helpers.
 */
public class XMPPHelper {

	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");

	/**
	 * The local part of a JID: "123@host/res" gives "123". A string without "@" comes back as it
	 * is.
	 */
	public static String splitJidAndServer(String jid) {
		if (jid == null || !jid.contains("@")) {
			return jid;
		}
		return jid.substring(0, jid.indexOf('@'));
	}

	/**
	 * Chat text with each face code of XXApp's face map, such as "[xx]", drawn as its image. Codes
	 * not in the map stay text. small draws the faces at text size, otherwise larger.
	 */
	public static CharSequence convertNormalStringToSpannableString(Context context, String message, boolean small) {
		String text = message == null ? "" : message;
		SpannableString spannable = new SpannableString(text);
		Map<String, Integer> faceMap = XXApp.getInstance().getFaceMap();
		float density = context.getResources().getDisplayMetrics().density;
		int size = (int) ((small ? 20 : 30) * density + 0.5f);
		Matcher matcher = FACE.matcher(text);
		while (matcher.find()) {
			Integer resId = faceMap.get(matcher.group());
			if (resId == null) {
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			if (bitmap == null) {
				continue;
			}
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
			spannable.setSpan(new ImageSpan(context, scaled), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}
}
