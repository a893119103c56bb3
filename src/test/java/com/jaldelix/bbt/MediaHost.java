package com.jaldelix.bbt;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What a device has for pictures and the Robolectric host lacks: mounted external storage and a media store
 * (MediaStore.AUTHORITY) whose rows are the pictures put on the device. Any query answers all of them, oldest
 * first, in the columns asked for; the scan Android asks for when a camera is given a file to write enters
 * that file and answers its file uri, which the camera intent then keeps.
 */
public class MediaHost extends ContentProvider {
	private final List<String> paths = new ArrayList<>();

	/** A device's mounted storage and its media store, with no pictures yet. */
	public static void install() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaHost.class, MediaStore.AUTHORITY);
	}

	/** A small real picture (900x1200 JPEG) written to the file, folders made, entered in the media store. */
	public static File picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		return file;
	}

	/** What a camera takes: a picture written where the camera intent asks for it. */
	public static File shot(Intent camera) throws Exception {
		return picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
	}

	private int add(String path) {
		if (!paths.contains(path)) {
			paths.add(path);
		}
		return paths.indexOf(path) + 1;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
		if (columns == null) {
			columns = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		}
		MatrixCursor cursor = new MatrixCursor(columns);
		for (int i = 0; i < paths.size(); i++) {
			Object[] row = new Object[columns.length];
			for (int c = 0; c < columns.length; c++) {
				row[c] = MediaStore.Images.Media.DATA.equals(columns[c]) ? paths.get(i)
						: MediaStore.Images.Media._ID.equals(columns[c]) ? (Object) (i + 1) : null;
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, add(values.getAsString(MediaStore.Images.Media.DATA)));
	}

	@Override
	public Bundle call(String method, String path, Bundle extras) {
		add(path);
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
