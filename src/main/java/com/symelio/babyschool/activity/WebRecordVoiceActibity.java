/*
 * Records a voice clip while the user holds a button, counts the seconds and uploads the finished
 * AMR file. A press stores a new temp path in voiceFile, starts AmrRecord and posts two repeating
 * runnables: recordThread counts seconds on recordHandler, and recordMicThread sends amplitude
 * values to micImageHandler, which swaps the microphone frame. A release not above the view's top
 * edge, or reaching max_time, stops recording, shows the clip's duration, enables OK and uploads;
 * a successful upload returns the server result as the "path" extra, while OK returns the local
 * path. A screen-dim wake lock is held while recording.
 */
package com.symelio.babyschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.util.AmrRecord;
import com.symelio.babyschool.util.CommonUtils;
import com.symelio.babyschool.util.FileUtils;
import com.symelio.babyschool.util.VoicePlayClickListener;
import com.symelio.babyschool.util.XhdUtil;

import java.io.IOException;

public class WebRecordVoiceActibity extends BaseActivity {
	@AbIocView(id = R.id.daojishi_tv)
	private TextView daojishi_tv;

	@AbIocView(id = R.id.s_tv)
	private TextView s_tv;
	@AbIocView(id = R.id.voice_iv)
	ImageView voice_iv;
	@AbIocView(id = R.id.yuyin_tv)
	private TextView yuyin_tv;
	private boolean is_yuyin = false;
	Context context;
	/**
	 * Seven frames, indexed directly by the message's what value in micImageHandler.
	 */
	private Drawable[] micImages;
	ImageView micImage;
	@AbIocView(click = "OnClick", id = R.id.voice_layout)
	RelativeLayout voice_layout;
	@AbIocView(id = R.id.title_tv)
	TextView title_tv;

	@AbIocView(click = "OnClick", id = R.id.right_tv)
	TextView ok_iv;

	@AbIocView(click = "OnClick", id = R.id.back_iv)
	ImageView back_iv;
	private TextView recordingHint;

	private View recordingContainer;

	/**
	 * Every path that stops recording checks isHeld before release, so a lock already released is
	 * not released again.
	 */
	private PowerManager.WakeLock wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webrecordvoice);
		context = this;
		title_tv.setText("录一段话");
		back_iv.setVisibility(View.VISIBLE);
		ok_iv.setVisibility(View.GONE);
		changeOkBg();
		yuyin_tv.setOnTouchListener(new PressToSpeakListener());
		initVoice();

	}

	/**
	 * OK is enabled only when voiceFile holds a non-empty path; onCreate calls this while
	 * voiceFile is still null, so OK starts disabled.
	 */
	private void changeOkBg() {
		if (voiceFile==null||"".equals(voiceFile)) {
			ok_iv.setBackgroundResource(R.drawable.rightu);
			ok_iv.setTextColor(getResources().getColor(R.color.white));
			ok_iv.setClickable(false);
		}else{
			ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
			ok_iv.setTextColor(getResources().getColor(R.color.style_c));
			ok_iv.setClickable(true);
		}
		
		
	}

	/**
	 * Bound to the three views through their AbIocView click attributes; if reading the AMR
	 * duration throws an IOException, playback still starts with a duration of 0.
	 */
	public void OnClick(View v) throws Exception {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.right_tv:
			intent = getIntent();
			intent.putExtra("path", voiceFile);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.voice_layout:
			int duration = 0;
			String path = voiceFile;
			try {
				duration = XhdUtil.getAmrDuration(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
			XhdUtil.palyRecord(false, voice_iv, voiceFile, duration);

			break;
		default:
			break;
		}

	}

	private void initVoice() {
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		micImages = new Drawable[]
		{ getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02),
				getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04),
				getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_07),

		};
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "xhd");

	}

	/**
	 * Set to a new temp path on each press and set to null on a cancelled take; OK, playback,
	 * voiceFinish and Upload all read it.
	 */
	private String voiceFile;

	class PressToSpeakListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning false here means the view does not get the rest of the gesture, so
				// none of the UP or CANCEL handling runs.
				if (!CommonUtils.isExitsSdcard()) {
					Toast.makeText(context, "发送语音需要sdcard支持！", Toast.LENGTH_SHORT)
							.show();
					return false;
				}
				try {
					v.setPressed(true);
					wakeLock.acquire();
					// Stops any clip playing through VoicePlayClickListener before the microphone
					// is used.
					if (VoicePlayClickListener.isPlaying)
						VoicePlayClickListener.currentPlayListener
								.stopPlayVoice();
					recordingContainer.setVisibility(View.VISIBLE);
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundResource(0);
					micImage.setImageResource(R.drawable.record_back);
					voiceFile = FileUtils.getTempPath() + "/"
							+ FileUtils.getTempAmrFile();
					// The counter and animation run only when startRecord reports success;
					// otherwise the view stays pressed until release, which still runs the normal
					// stop steps.
					boolean ok = AmrRecord.getInstance().startRecord(voiceFile);
					if (ok) {
						recordHandler.post(recordThread);
						micImageHandler.post(recordMicThread);
					}
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					recordingContainer.setVisibility(View.INVISIBLE);
					Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
					return false;
				}
				return true;
			case MotionEvent.ACTION_MOVE: {
				// A negative y means the finger is above the view's top edge, the same test the
				// release branch uses to cancel, so the hint turns red as a warning.
				if (event.getY() < 0) {
					recordingHint
							.setText(getString(R.string.release_to_cancel));
					recordingHint.setBackgroundResource(R.drawable.record_red_bg);
					micImage.setImageResource(R.drawable.record_back);
					micImageHandler.removeCallbacks(recordMicThread);
				} else {
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
				}
				return true;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				AmrRecord.getInstance().stopRecord();
				recordHandler.removeCallbacks(recordThread);
				micImageHandler.removeCallbacks(recordMicThread);
				// A finger released above the view's top edge, or a gesture the system cancels,
				// cancels the take and drops the file path.
				if (event.getY() < 0 || event.getAction() == MotionEvent.ACTION_CANCEL) {
					recordTime = 0;
					voiceFile = null;
				} else {
					try {
						// recordTime counts ticks of recordThread, and the first tick runs as soon
						// as it is posted; for example, 2 ticks keeps and uploads the take, 1
						// shows the too-short toast, and 0 (recording never started) shows
						// nothing.
						if (recordTime > 1) {
							voiceFinish();
							Upload(voiceFile);
							recordTime = 0;
						} else {
							if (recordTime != 0) {
								Toast.makeText(getApplicationContext(), "录音时间太短",
										Toast.LENGTH_SHORT).show();
							}
							recordTime = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "发送失败，请检测服务器是否连接", Toast.LENGTH_SHORT)
								.show();
					}
				}
				return true;
			default:
				return false;
			}
		}
	}

	/**
	 * Shows the playback layout with the duration followed by two apostrophes; if reading the
	 * duration fails, the label keeps its previous text, but OK is still re-evaluated.
	 */
	private void voiceFinish() {
		voice_layout.setVisibility(View.VISIBLE);
		try {
			int duration = 0;
			duration = XhdUtil.getAmrDuration(voiceFile);
			s_tv.setText(duration + "''");
		} catch (IOException e) {
			e.printStackTrace();
		}
		changeOkBg();
	}

	Handler recordHandler = new Handler();
	private int recordTime = 0;
	/**
	 * The tick limit checked by recordThread; each tick is about one second, so the default of 180
	 * allows about three minutes.
	 */
	private int max_time = 180;

	public void setMaxTime(int max_time) {
		this.max_time = max_time;
	}

	/**
	 * Counts recording seconds up to max_time and shows the seconds left, e.g. max_time 180 after
	 * 5 ticks shows 175. Reaching the limit stops recording, runs voiceFinish and uploads the
	 * clip, as releasing the button does.
	 */
	Runnable recordThread = new Runnable() {
		public void run() {
			if (recordTime != max_time) {
				recordTime++;
				daojishi_tv.setText(new StringBuilder(String.valueOf(max_time
						- recordTime)).toString());
				// Reposts itself one second later and also sends the current amplitude, so the mic
				// frame keeps updating on every tick.
				recordHandler.postDelayed(recordThread, 1000);
				micImageHandler.sendEmptyMessage(AmrRecord.getInstance()
						.getMaxAmplitude());
			} else {
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				AmrRecord.getInstance().stopRecord();
				recordHandler.removeCallbacks(recordThread);
				micImageHandler.removeCallbacks(recordMicThread);
				recordTime = 0;
				voiceFinish();
				Upload(voiceFile);
			}

		};
	};
	/**
	 * Refreshes the mic frame every 300 ms from the maximum amplitude until a move above the view
	 * or a stop removes it.
	 */
	Runnable recordMicThread = new Runnable() {
		public void run() {
			micImageHandler.sendEmptyMessage(AmrRecord.getInstance()
					.getMaxAmplitude());
			micImageHandler.postDelayed(recordMicThread, 300);
		};
	};

	@Override
	protected void onPause() {
		// Stops any playback started from voice_layout when the activity leaves the foreground.
		XhdUtil.stopMediaPlayer();
		super.onPause();
	}

	/**
	 * A Handler built with no Looper binds to the thread that constructs the activity; what
	 * carries the raw amplitude, used as the frame index.
	 */
	private Handler micImageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			micImage.setImageDrawable(micImages[msg.what]);
		}
	};

	/**
	 * Uses the same "path" key as OK, so the caller gets either the local file path or the upload
	 * result under one name.
	 */
	public void back(String path) {
		Intent intent = getIntent();
		intent.putExtra("path", path);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Only a retVal of 1 finishes the activity with ret's text; any other result leaves the screen
	 * open with no message, while an exception from the call itself shows a toast.
	 */
	public void Upload(String fname) {
		try {
			XHDBizProxy.uploadFile(context, fname, new AfterInvoker() {

				@Override
				protected void afterInvoker(int retVal, Object ret) {
					if (retVal == 1) {
						back(ret.toString());
					}
				}
			}, true);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "发送失败，请检测服务器是否连接", Toast.LENGTH_SHORT)
					.show();
		}

	}
}
