package com.example.testpic;

import android.widget.ImageView;

/**
 * Viewer of the decoded pictures of the record upload (Bimp.bmp), starting at the extra "ID";
 * "删除" takes the shown picture out of Bimp.drr and Bimp.bmp.
 */
public class PhotoActivity extends com.ljphoto.activity.PhotoActivity {

	@Override
	protected int count() {
		return Bimp.bmp.size();
	}

	@Override
	protected void show(ImageView image, int position) {
		image.setImageBitmap(Bimp.bmp.get(position));
	}

	@Override
	protected void remove(int index) {
		Bimp.bmp.remove(index);
		Bimp.drr.remove(index);
		// max counts the decoded paths of drr, which are the pictures in bmp.
		Bimp.max = Bimp.bmp.size();
	}
}
