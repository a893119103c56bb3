/*
 * Screen-size lookup table and a simple image cache. winJudgmentSize maps the display's pixel
 * height to fixed grid sizes, add and get share the public static imageCache map, and readBitMap
 * decodes a raw resource into a reduced-memory bitmap.
 */
package cn.jalvador.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageUtil {
	/**
	 * Shared across the whole process; entries stay until removed since the map holds strong
	 * references, and adding an existing key replaces its drawable.
	 */
	static public HashMap<String, Drawable> imageCache = new HashMap<String, Drawable>();
	/**
	 * Bitmaps sit behind soft references, so the collector may clear them under memory pressure
	 * and a stored reference can later return null.
	 */
	static public HashMap<String, SoftReference<Bitmap>> imageBitmap = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * 根据分辨率 切换
	 */
	public static HashMap<String, Integer> winJudgmentSize(Activity mActivity){
		HashMap<String, Integer> hashMap=new HashMap<String, Integer>();
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		final int heightPixels = dm.heightPixels;
		// Only the exact heights listed match; 800 shares the 640 case and yields a 304 by 380
		// home grid with spacing -50, while any unlisted height such as 720 or 1920 falls to the
		// default values.
		switch (heightPixels) {
		case 432:
			hashMap.put("homeGridViewWidth", 160);
			hashMap.put("homeGridViewHeight", 200);
			hashMap.put("homeGridViewSpacing", -10);
			hashMap.put("shoppingGridViewWidth", 50);
			hashMap.put("shoppingGridViewHeight", 50);

			break;
		case 640:
		case 800:
			hashMap.put("homeGridViewWidth", 304);
			hashMap.put("homeGridViewHeight", 380);
			hashMap.put("homeGridViewSpacing", -50);
			hashMap.put("shoppingGridViewWidth", 140);
			hashMap.put("shoppingGridViewHeight", 140);
			break;
		case 854:
			hashMap.put("homeGridViewWidth", 332);
			hashMap.put("homeGridViewHeight", 420);
			hashMap.put("homeGridViewSpacing", -55);
			hashMap.put("shoppingGridViewWidth", 140);
			hashMap.put("shoppingGridViewHeight", 140);
			break;
		case 1280:
			System.out.println("i am good-------------");
			hashMap.put("homeGridViewWidth", 488);
			hashMap.put("homeGridViewHeight", 640);
			hashMap.put("homeGridViewSpacing", -100);
			hashMap.put("shoppingGridViewWidth", 200);
			hashMap.put("shoppingGridViewHeight", 200);
			break;
		case 480:
			hashMap.put("homeGridViewWidth", 152);
			hashMap.put("homeGridViewHeight", 190);
			hashMap.put("homeGridViewSpacing", -25);
			hashMap.put("shoppingGridViewWidth", 90);
			hashMap.put("shoppingGridViewHeight", 90);
			break;
		case 400:
		case 320:
			hashMap.put("homeGridViewWidth", 88);
			hashMap.put("homeGridViewHeight", 110);
			hashMap.put("homeGridViewSpacing", -10);
			hashMap.put("shoppingGridViewWidth", 70);
			hashMap.put("shoppingGridViewHeight", 70);
			break;
		default:
			hashMap.put("homeGridViewWidth", 150);
			hashMap.put("homeGridViewHeight", 200);
			hashMap.put("homeGridViewSpacing", -20);
			hashMap.put("shoppingGridViewWidth", 50);
			hashMap.put("shoppingGridViewHeight", 50);
			break;
		}
		return hashMap;
	}

	public static void add(String url, Drawable value) {
		// A null key is accepted by HashMap, and storing under a url already present overwrites it
		// silently.
		imageCache.put(url, value);
	}
	public static Drawable get(String key) {
		// Returns null both for an unknown key and for a key stored with a null drawable.
		return imageCache.get(key);
	}
	
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4, so a 100 by 100 image takes 20000 bytes
		// rather than 40000, and alpha is dropped.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// These two flags let older platforms free and re-decode pixel data and share the input;
		// newer platforms ignore them.
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
}
