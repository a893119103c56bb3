/*
 * Drives a RecordButton in a fresh activity with hand-made touch events, moving the Robolectric
 * clock forward between them. A 3.4 s hold yields one clip, logged as "amr 3". A 0.5 s hold, and a
 * 5 s hold released after sliding up to y -80, add nothing, so the log is unchanged at the end.
 */
package me.maxwin.view;

import static org.junit.Assert.assertEquals;

import java.time.Duration;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class RecordButtonTest {

	/**
	 * One entry per finished clip: "amr" when the path ends in .amr, otherwise the path itself,
	 * then the time and a semicolon.
	 */
	private final StringBuilder clips = new StringBuilder();

	/**
	 * Down time and event time are both the current uptime, so any duration comes only from
	 * advanceBy between calls; the event goes straight to onTouchEvent and is recycled afterwards.
	 */
	private static void touch(RecordButton button, int action, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
		button.onTouchEvent(event);
		event.recycle();
	}

	@Test
	public void holdingRecordsAnAmrClip_tooShortOrSlidUpIsDropped() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RecordButton button = new RecordButton(activity);
		button.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath, int time) {
				clips.append(audioPath.endsWith(".amr") ? "amr " : audioPath + " ").append(time).append(';');
			}
		});

		touch(button, MotionEvent.ACTION_DOWN, 10);
		// A hold of 3400 ms is reported as 3.
		ShadowSystemClock.advanceBy(Duration.ofMillis(3400));
		touch(button, MotionEvent.ACTION_UP, 10);
		assertEquals("amr 3;", clips.toString());

		touch(button, MotionEvent.ACTION_DOWN, 10);
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		touch(button, MotionEvent.ACTION_UP, 10);

		touch(button, MotionEvent.ACTION_DOWN, 10);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		touch(button, MotionEvent.ACTION_MOVE, -80);
		touch(button, MotionEvent.ACTION_UP, -80);
		assertEquals("amr 3;", clips.toString());
	}
}
