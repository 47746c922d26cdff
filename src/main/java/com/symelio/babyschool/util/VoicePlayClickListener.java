package com.symelio.babyschool.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.symelio.babyschool.R;

/**
 * Plays a voice message when its bubble is tapped, animating the bubble's icon; a tap on the
 * voice that is playing stops it. Only one voice plays at a time.
 */
public class VoicePlayClickListener implements View.OnClickListener {
	public static boolean isPlaying = false;
	public static VoicePlayClickListener currentPlayListener = null;

	private static final int FRAME_MS = 300;

	private final String path;
	private final ImageView voiceIconView;
	private final boolean isMy;
	private final int[] frames;
	private MediaPlayer mediaPlayer;
	private int frame = 0;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable animRunnable = new Runnable() {
		@Override
		public void run() {
			voiceIconView.setImageResource(frames[frame % frames.length]);
			frame++;
			handler.postDelayed(this, FRAME_MS);
		}
	};

	private final Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			stopPlayVoice();
		}
	};

	/**
	 * isMy chooses the icons of the user's own bubble (chatto) or of a received one (chatfrom).
	 */
	public VoicePlayClickListener(String path, ImageView voiceIconView, boolean isMy) {
		this.path = path;
		this.voiceIconView = voiceIconView;
		this.isMy = isMy;
		if (isMy) {
			frames = new int[] { R.drawable.chatto_voice_playing_f1, R.drawable.chatto_voice_playing_f2,
					R.drawable.chatto_voice_playing_f3 };
		} else {
			frames = new int[] { R.drawable.chatfrom_voice_playing_f1, R.drawable.chatfrom_voice_playing_f2,
					R.drawable.chatfrom_voice_playing_f3 };
		}
	}

	public String getPath() {
		return path;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying && currentPlayListener != null) {
			boolean same = currentPlayListener.path.equals(path);
			currentPlayListener.stopPlayVoice();
			if (same) {
				return;
			}
		}
		playVoice(0);
	}

	/**
	 * Starts playing. With secs above 0 the playing also ends a second after secs, should the
	 * player not report its end.
	 */
	public void playVoice(int secs) {
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayVoice();
				}
			});
			mediaPlayer.start();
		} catch (Exception e) {
			// the file is missing (not downloaded yet) or not playable
			mediaPlayer.release();
			mediaPlayer = null;
			ToastUtil.showShort(voiceIconView.getContext(), "语音无法播放");
			return;
		}
		isPlaying = true;
		currentPlayListener = this;
		frame = 0;
		handler.post(animRunnable);
		if (secs > 0) {
			handler.postDelayed(stopRunnable, secs * 1000L + 1000L);
		}
	}

	public void stopPlayVoice() {
		handler.removeCallbacks(animRunnable);
		handler.removeCallbacks(stopRunnable);
		voiceIconView.setImageResource(isMy ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
		if (currentPlayListener == this) {
			currentPlayListener = null;
		}
	}
}
