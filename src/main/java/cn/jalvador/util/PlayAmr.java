package cn.jalvador.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The one player of the chat's voice clips. Starting a clip stops the one before.
 */
public class PlayAmr {

	/** True while no clip is playing (none yet, paused or finished). */
	public static boolean isPause = true;

	private static MediaPlayer mediaPlayer;
	private static boolean paused;

	/**
	 * Plays AMR bytes from the start, through a file in the app's cache dir. listener (may be
	 * null) is told when the clip ends.
	 */
	public static void PlayVoice(Context context, byte[] amr, MediaPlayer.OnCompletionListener listener) {
		release();
		try {
			File file = new File(context.getCacheDir(), "voice_play.amr");
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(amr);
			} finally {
				out.close();
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(file.getAbsolutePath());
			final MediaPlayer.OnCompletionListener done = listener;
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					isPause = true;
					if (done != null) {
						done.onCompletion(mp);
					}
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
			isPause = false;
		} catch (Exception e) {
			e.printStackTrace();
			release();
		}
	}

	/**
	 * Pauses the clip that is playing.
	 */
	public static void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			paused = true;
		}
		isPause = true;
	}

	/**
	 * Goes on with a clip that pause() stopped.
	 */
	public static void resume() {
		if (mediaPlayer != null && paused) {
			mediaPlayer.start();
			paused = false;
			isPause = false;
		}
	}

	/**
	 * Stops and frees the player.
	 */
	public static void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		paused = false;
		isPause = true;
	}
}
