package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Flow of short texts (the names of those who liked a post), a small gap between words and lines.
 */
public class WordWrapView extends MyFlowLayout {

	public WordWrapView(Context context) {
		this(context, null);
	}

	public WordWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		horizontalSpacing = (int) (8 * density);
		verticalSpacing = (int) (4 * density);
	}
}
