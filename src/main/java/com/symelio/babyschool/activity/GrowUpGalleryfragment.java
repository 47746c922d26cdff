/*
 * Shows one growth record as a pager page. onCreate reads the arguments, and onCreateView inflates
 * the layout and calls bind. bind uses the flag to pick the visible media block and to place the
 * text block: at the bottom over a picture, below the voice or video block, or centred otherwise.
 * Playback goes through XhdUtil and a VideoView. onPause stops both. The entity's playFlag is "2"
 * while the video plays and "1" once the cover shows again.
 */
package com.symelio.babyschool.activity;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.symelio.babyschool.BaseApplication;
import com.symelio.babyschool.R;
import com.symelio.babyschool.entity.GrowUpEntity;
import com.symelio.babyschool.util.XhdUtil;

import java.io.IOException;

/**
 * 成长记录gallery的一页。The "entity" argument is shown by its flag: "1" text only, "2" a picture
 * with its text as a caption (a tap on the picture shows or hides the caption), "3" a voice clip
 * played on tap, "4" a video played in place on tap.
 */
public class GrowUpGalleryfragment extends Fragment {
	int position;
	GrowUpEntity entity;

	TextView text_tv, time_tv, s_tv;
	RelativeLayout text_layout, ima_layout, voice_layout, vo_layout, video_layout;
	ImageView image_iv, voice_iv, video_top_iv, video_iv;
	VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments that hold "entity"; without them these reads
		// fail.
		Bundle args = getArguments();
		position = args.getInt("position", 0);
		entity = (GrowUpEntity) args.getSerializable("entity");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.item_growgallery, container, false);
		text_tv = (TextView) view.findViewById(R.id.text_tv);
		time_tv = (TextView) view.findViewById(R.id.time_tv);
		text_layout = (RelativeLayout) view.findViewById(R.id.text_layout);
		ima_layout = (RelativeLayout) view.findViewById(R.id.ima_layout);
		image_iv = (ImageView) view.findViewById(R.id.image_iv);
		voice_layout = (RelativeLayout) view.findViewById(R.id.voice_layout);
		vo_layout = (RelativeLayout) view.findViewById(R.id.vo_layout);
		voice_iv = (ImageView) view.findViewById(R.id.voice_iv);
		s_tv = (TextView) view.findViewById(R.id.s_tv);
		video_layout = (RelativeLayout) view.findViewById(R.id.video_layout);
		video_top_iv = (ImageView) view.findViewById(R.id.video_top_iv);
		videoView = (VideoView) view.findViewById(R.id.videoView);
		video_iv = (ImageView) view.findViewById(R.id.video_iv);
		bind();
		return view;
	}

	private void bind() {
		String flag = entity.getFlag();
		// At most one media block shows, and only for flags 2 to 4; any other flag, "1" included,
		// hides all three.
		ima_layout.setVisibility("2".equals(flag) ? View.VISIBLE : View.GONE);
		voice_layout.setVisibility("3".equals(flag) ? View.VISIBLE : View.GONE);
		video_layout.setVisibility("4".equals(flag) ? View.VISIBLE : View.GONE);
		// Null or empty text hides only text_tv; the author and time line still shows.
		if (entity.getText() == null || "".equals(entity.getText())) {
			text_tv.setVisibility(View.GONE);
		} else {
			text_tv.setText(entity.getText());
		}
		// No spaces are added: author A and time T give "byA@T".
		time_tv.setText("by" + entity.getBy() + "@" + entity.getTime());
		// Each branch adds a rule to the layout's own params, and they are applied once at the end
		// of bind.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) text_layout.getLayoutParams();
		if ("2".equals(flag)) {
			// A page shows one picture: its url, or else the record's first image.
			String path = entity.getUrl();
			if ((path == null || "".equals(path)) && entity.getImages() != null
					&& entity.getImages().size() > 0) {
				path = entity.getImages().get(0);
			}
			Bitmap bm = XhdUtil.readImageBitmap(path, false);
			if (bm != null) {
				image_iv.setImageBitmap(bm);
			} else {
				// A path that gives no bitmap shows the placeholder.
				image_iv.setImageResource(R.drawable.no_pic);
			}
			// The caption gets its own background because it sits at the bottom, over the picture.
			text_layout.setBackgroundColor(getResources().getColor(R.color.gallery_text_bg));
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			image_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					text_layout.setVisibility(text_layout.getVisibility() == View.VISIBLE
							? View.GONE : View.VISIBLE);
				}
			});
		} else if ("3".equals(flag)) {
			final String path = entity.getUrl();
			try {
				// The duration is shown with two apostrophes, so 5 becomes 5''; if the file can't
				// be read, s_tv keeps its layout text.
				s_tv.setText(XhdUtil.getAmrDuration(path) + "''");
			} catch (IOException e) {
				e.printStackTrace();
			}
			lp.addRule(RelativeLayout.BELOW, R.id.voice_layout);
			vo_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The duration is read again on each tap, and 0 is passed when reading fails.
					int s = 0;
					try {
						s = XhdUtil.getAmrDuration(path);
					} catch (IOException e) {
						e.printStackTrace();
					}
					XhdUtil.palyRecord(false, voice_iv, path, s);
				}
			});
		} else if ("4".equals(flag)) {
			final String path = entity.getUrl();
			Bitmap bm = XhdUtil.createVideoThumbnail(path);
			if (bm != null) {
				video_iv.setImageBitmap(bm);
			} else {
				// No thumbnail could be made, so the placeholder stands in as the cover.
				video_iv.setImageResource(R.drawable.no_pic);
			}
			// The video and its thumbnail are squares as wide as the screen.
			RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
			vlp.width = BaseApplication.w;
			vlp.height = BaseApplication.w;
			videoView.setLayoutParams(vlp);
			RelativeLayout.LayoutParams ilp = (RelativeLayout.LayoutParams) video_iv.getLayoutParams();
			ilp.width = BaseApplication.w;
			ilp.height = BaseApplication.w;
			video_iv.setLayoutParams(ilp);
			lp.addRule(RelativeLayout.BELOW, R.id.video_layout);
			video_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap during playback is ignored; otherwise the cover is hidden and the
					// video starts from its path.
					if (videoView.isPlaying()) {
						return;
					}
					entity.setPlayFlag("2");
					video_iv.setVisibility(View.GONE);
					video_top_iv.setVisibility(View.GONE);
					videoView.setVideoPath(path);
					videoView.start();
				}
			});
			// At the end the cover comes back, so another tap plays the video again.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					showVideoCover();
				}
			});
		} else {
			// Text-only or unknown flag: the text is centred vertically.
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		text_layout.setLayoutParams(lp);
	}

	private void showVideoCover() {
		entity.setPlayFlag("1");
		video_iv.setVisibility(View.VISIBLE);
		video_top_iv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		// Leaving the page stops its video and its voice clip.
		if (videoView != null && videoView.isPlaying()) {
			videoView.stopPlayback();
			showVideoCover();
		}
		// Stops any voice clip, whether or not one is playing.
		XhdUtil.stopMediaPlayer();
		super.onPause();
	}
}
