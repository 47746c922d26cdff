package com.symelio.babyschool.util;

import android.media.MediaRecorder;

/**
 * Records the microphone into an AMR voice file, one recording at a time.
 */
public class AmrRecord {
	private static AmrRecord instance = new AmrRecord();
	private MediaRecorder recorder;

	private AmrRecord() {
	}

	public static AmrRecord getInstance() {
		return instance;
	}

	/**
	 * Starts recording into file; false when the microphone cannot be used.
	 */
	public boolean startRecord(String file) {
		stopRecord();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file);
			recorder.prepare();
			recorder.start();
			return true;
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			return false;
		}
	}

	public void stopRecord() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stopped right after starting: nothing was recorded
			}
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Loudness since the last call as a level 0..6 (the record screens show one of seven images).
	 */
	public int getMaxAmplitude() {
		if (recorder == null) {
			return 0;
		}
		int amplitude;
		try {
			amplitude = recorder.getMaxAmplitude();
		} catch (RuntimeException e) {
			return 0;
		}
		int level = amplitude * 7 / 32768;
		return level > 6 ? 6 : level;
	}
}
