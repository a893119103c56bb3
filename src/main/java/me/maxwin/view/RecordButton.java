/*
 * Holding the button records AMR audio from the microphone into a timestamped file in the external
 * cache directory, or the internal one when there is none. recorder is non-null only between a
 * successful start and stopRecording, and each touch branch after the press checks it, so a failed
 * start ignores the rest of the gesture. finishRecording discards clips under one second;
 * stopRecording releases the recorder, deletes discarded files, restores the button text and
 * dismisses the dialog. When the recorder reaches MAX_MILLIS it calls finishRecording, which
 * clears recorder, so the later lift is ignored.
 */
package me.maxwin.view;

import java.io.File;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Hold-to-talk button: pressing starts recording an AMR clip, releasing ends it and hands the
 * file's path and its length in whole seconds to the listener. Sliding the finger up off the
 * button and releasing there throws the clip away, as does a clip shorter than a second.
 * Recording stops by itself after a minute.
 */
public class RecordButton extends Button {
	private static final int MIN_SECONDS = 1;
	private static final int MAX_MILLIS = 60 * 1000;

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath, int time);
	}

	private OnFinishedRecordListener listener;
	private MediaRecorder recorder;
	private String path;
	private long startTime;
	private boolean cancelling;
	private CharSequence idleText;
	private Dialog recordDialog;
	private TextView dialogText;

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			break;
		case MotionEvent.ACTION_MOVE:
			if (recorder != null) {
				// A finger above the button's top edge has a negative y; lifting it there discards
				// the clip.
				setCancelling(event.getY() < 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (recorder != null) {
				if (cancelling) {
					stopRecording(false);
				} else {
					finishRecording();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (recorder != null) {
				stopRecording(false);
			}
			break;
		}
		// Every event is consumed and Button's own handling is skipped, so click listeners and the
		// pressed look do not apply.
		return true;
	}

	private void startRecording() {
		File dir = getContext().getExternalCacheDir();
		if (dir == null) {
			dir = getContext().getCacheDir();
		}
		path = new File(dir, "voice_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.setMaxDuration(MAX_MILLIS);
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					// Comparing with recorder ignores callbacks from a recorder already released.
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && mr == recorder) {
						finishRecording();
					}
				}
			});
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// On failure, for example with no microphone permission, the recorder is released and
			// cleared so the gesture is ignored, and any partial file is deleted.
			recorder.release();
			recorder = null;
			new File(path).delete();
			Toast.makeText(getContext(), "录音失败，请检查录音权限", Toast.LENGTH_SHORT).show();
			return;
		}
		startTime = SystemClock.elapsedRealtime();
		// Saved on each start and put back by stopRecording.
		idleText = getText();
		setText("松开 结束");
		showDialog();
		// Called after showDialog because dialogText is created there.
		setCancelling(false);
	}

	private void finishRecording() {
		// Truncated to whole seconds: 1999 ms gives 1 and is kept, 999 ms gives 0 and is
		// discarded.
		int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
		if (seconds < MIN_SECONDS) {
			stopRecording(false);
			Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
			return;
		}
		if (stopRecording(true) && listener != null) {
			listener.onFinishedRecord(path, seconds);
		}
	}

	/** Stops the recorder; the file is deleted unless it is kept. Returns whether a clip was kept. */
	private boolean stopRecording(boolean keep) {
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped before any audio arrived: there is no clip
			keep = false;
		}
		recorder.release();
		recorder = null;
		// Cancelled, too-short and failed stops all delete the file.
		if (!keep) {
			new File(path).delete();
		}
		setText(idleText);
		if (recordDialog != null) {
			recordDialog.dismiss();
		}
		return keep;
	}

	private void setCancelling(boolean cancelling) {
		this.cancelling = cancelling;
		dialogText.setText(cancelling ? "松开手指，取消发送" : "手指上滑，取消发送");
	}

	private void showDialog() {
		if (recordDialog == null) {
			// Built once and reused; it cannot be cancelled, so only stopRecording closes it.
			recordDialog = new Dialog(getContext());
			recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogText = new TextView(getContext());
			int padding = (int) (24 * getResources().getDisplayMetrics().density);
			dialogText.setPadding(padding, padding, padding, padding);
			dialogText.setGravity(Gravity.CENTER);
			dialogText.setTextSize(16);
			recordDialog.setContentView(dialogText);
			recordDialog.setCancelable(false);
		}
		recordDialog.show();
	}
}
