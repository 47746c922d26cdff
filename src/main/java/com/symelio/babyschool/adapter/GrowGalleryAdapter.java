/*
 * Shows growth-record entries in a list, with each entry's flag choosing a layout: "1" text only,
 * "2" image with an optional caption, "3" voice clip with its duration and tap-to-play, and "4"
 * video with a thumbnail. The adapter remembers the last row it built (cur_view, lastpos). A
 * repeat request for that position only refreshes video playback or caption visibility on the
 * cached view and returns it without rebinding. Video state lives in each entity's playFlag: "2"
 * plays, anything else shows the thumbnail overlays, and completion sets it back to "1". setList
 * resets lastpos so the next call rebinds, and changeShow flips captions for image entries.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.symelio.babyschool.BaseApplication;
import com.symelio.babyschool.R;
import com.symelio.babyschool.entity.GrowUpEntity;
import com.symelio.babyschool.util.XhdUtil;

import java.io.IOException;
import java.util.List;

public class GrowGalleryAdapter extends BaseAdapter {
	/**
	 * 是否是编辑状态
	 */
	public boolean edit = false;
	/**
	 * 是否显示字幕
	 */
	boolean show = true;
	
	String videopath;
	private List<GrowUpEntity> list;
	private Context context;
	SurfaceHolder surfaceHolder;
	@Override
	public int getCount() {
		// A null list is shown as empty instead of failing.
		return null != list ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public GrowGalleryAdapter(Context context, List<GrowUpEntity> list) {
		super();
		this.list = list;
		this.context = context;
	}
	/**
	 * Cache of the last row returned and its position, used by the shortcut at the top of getView.
	 */
	View cur_view;
	int lastpos=-1;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("@@@@@@@@@"+position);
		System.out.println("@@@@@@@@@"+convertView);
		final GrowUpEntity entity = list.get(position);
		// Only the exact position built last takes this shortcut; it updates video or caption
		// state on the cached view and skips rebinding.
		if(cur_view != null&&lastpos==position){
			ViewHolder holder=(ViewHolder) cur_view.getTag();
			if ("4".equals(entity.getFlag())) {
				if("2".equals(list.get(position).getPlayFlag())){
					holder.videoView.start();
					holder.video_iv.setVisibility(View.GONE);
					holder.video_top_iv.setVisibility(View.GONE);
				}else{
					holder.videoView.resume();
					holder.video_iv.setVisibility(View.VISIBLE);
					holder.video_top_iv.setVisibility(View.VISIBLE);
				}
			} else if ("2".equals(entity.getFlag())) {
				if (show) {
					holder.text_layout.setVisibility(View.VISIBLE);
				} else {
					holder.text_layout.setVisibility(View.GONE);
				}
			}
			return cur_view;
		}
		lastpos=position;
		final ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_growgallery, null);
			holder.text_tv = (TextView) convertView.findViewById(R.id.text_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.text_layout = (RelativeLayout) convertView.findViewById(R.id.text_layout);
			holder.ima_layout = (RelativeLayout) convertView.findViewById(R.id.ima_layout);
			holder.image_iv = (ImageView) convertView.findViewById(R.id.image_iv);
			holder.voice_layout = (RelativeLayout) convertView.findViewById(R.id.voice_layout);
			holder.vo_layout = (RelativeLayout) convertView.findViewById(R.id.vo_layout);
			holder.voice_iv = (ImageView) convertView.findViewById(R.id.voice_iv);
			holder.s_tv = (TextView) convertView.findViewById(R.id.s_tv);
			holder.video_layout = (RelativeLayout) convertView.findViewById(R.id.video_layout);
			holder.video_top_iv = (ImageView) convertView.findViewById(R.id.video_top_iv);
			holder.videoView = (VideoView) convertView.findViewById(R.id.videoView);
			holder.video_iv = (ImageView) convertView.findViewById(R.id.video_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The flag must parse as an integer, or parseInt throws NumberFormatException; values
		// outside 1 to 4 leave the section visibilities as they were.
		applyFlagStyle(holder, Integer.parseInt(entity.getFlag()));
		// Only an empty string hides the text; any other value takes the visible branch.
		if (!"".equals(entity.getText())) {
			holder.text_tv.setVisibility(View.VISIBLE);
			holder.text_tv.setText(entity.getText());
		} else {
			holder.text_tv.setVisibility(View.GONE);
		}
		// Produces text such as "byAnna@10:30" from the entity's author and time, with no space
		// after "by".
		holder.time_tv.setText("by" + entity.getBy() + "@" + entity.getTime());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.text_layout.getLayoutParams();
		// Setting each anchor to 0 clears that rule, so a recycled row does not keep the placement
		// used by a different flag.
		lp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		lp.addRule(RelativeLayout.BELOW, 0);
		if ("1".equals(entity.getFlag())) {
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.text_layout.setLayoutParams(lp);
		} else if ("2".equals(entity.getFlag())) {
			String path = entity.getUrl();
			// When the bitmap comes back null, the ImageView keeps whatever it showed before.
			Bitmap bm = XhdUtil.readImageBitmap(path, false);
			if (null != bm) {
				holder.image_iv.setImageBitmap(bm);
			}
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			holder.text_layout.setLayoutParams(lp);
			if (show) {
				holder.text_layout.setVisibility(View.VISIBLE);
			} else {
				holder.text_layout.setVisibility(View.GONE);
			}
		} else if ("3".equals(entity.getFlag())) {
			final String path = entity.getUrl();
			try {
				// Two single quotes are appended as a seconds mark; if reading the duration fails,
				// the label keeps its previous text.
				holder.s_tv.setText( XhdUtil.getAmrDuration(path) + "''");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			holder.voice_iv.setTag(position);
			lp.addRule(RelativeLayout.BELOW, R.id.voice_layout);
			holder.text_layout.setLayoutParams(lp);
			final ImageView iView = holder.voice_iv;
			holder.vo_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The duration is read again at tap time and falls back to 0 if reading fails.
					int s = 0;
					try {
						s = XhdUtil.getAmrDuration(path);
					} catch (IOException e) {
						e.printStackTrace();
					}
					XhdUtil.palyRecord(false, iView, path, s);
				}
			});
		} else if ("4".equals(entity.getFlag())) {
			holder.video_top_iv.setVisibility(View.GONE);
			final String path = entity.getUrl();
			// The thumbnail is null for a missing or unreadable video; the overlay then keeps its size.
			Bitmap bitmap=XhdUtil.getVideoThumbnail(path, 0, 0);
			android.widget.RelativeLayout.LayoutParams lp2=(android.widget.RelativeLayout.LayoutParams) holder.video_top_iv.getLayoutParams();
			if (bitmap != null) {
				lp2.width=bitmap.getWidth();
				lp2.height=bitmap.getHeight();
			}
			Bitmap bm = XhdUtil.getVideoThumbnail(path, 0, 0);
			holder.video_iv.setImageBitmap(bm);
			holder.videoView.setVideoPath(path);
			RelativeLayout.LayoutParams videoViewlp =(RelativeLayout.LayoutParams)holder. videoView.getLayoutParams();
			// The video, its thumbnail and the top overlay all become squares with side
			// BaseApplication.w. toplp is the same params object as lp2, so this square size is
			// what takes effect for the overlay.
			videoViewlp.width=BaseApplication.w;
			videoViewlp.height=BaseApplication.w;
			holder.videoView.setLayoutParams(videoViewlp);
			RelativeLayout.LayoutParams video_ivlp =(RelativeLayout.LayoutParams)holder. video_iv.getLayoutParams();
			video_ivlp.width=BaseApplication.w;
			video_ivlp.height=BaseApplication.w;
			holder.video_iv.setLayoutParams(video_ivlp);
			RelativeLayout.LayoutParams toplp =(RelativeLayout.LayoutParams)holder. video_top_iv.getLayoutParams();
			toplp.width=BaseApplication.w;
			toplp.height=BaseApplication.w;
			holder.video_top_iv.setLayoutParams(toplp);
			
			lp.addRule(RelativeLayout.BELOW, R.id.video_layout);
			holder.text_layout.setLayoutParams(lp);
			
			if("2".equals(list.get(position).getPlayFlag())){
				holder.videoView.start();
				holder.video_iv.setVisibility(View.GONE);
				holder.video_top_iv.setVisibility(View.GONE);
			}else{
				holder.videoView.resume();
				holder.video_iv.setVisibility(View.VISIBLE);
				holder.video_top_iv.setVisibility(View.VISIBLE);
			}
			holder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Playback end marks the entry as not playing; the redraw then shows the
					// thumbnail and overlay again through either path of getView.
					list.get(position).setPlayFlag("1");
					notifyDataSetChanged();
				}
			});
		}
		// Stored so that a later call for lastpos can return this exact view.
		cur_view = convertView;
		return convertView;
	}

	/**
	 * Shows only the section for the given flag; image entries get the gallery_text_bg caption
	 * background, and the others get a transparent one.
	 */
	private void applyFlagStyle(ViewHolder holder, int flag) {
		switch (flag) {
		case 1:
			holder.ima_layout.setVisibility(View.GONE);
			holder.voice_layout.setVisibility(View.GONE);
			holder.video_layout.setVisibility(View.GONE);
			holder.text_layout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			break;
		case 2:
			holder.ima_layout.setVisibility(View.VISIBLE);
			holder.voice_layout.setVisibility(View.GONE);
			holder.video_layout.setVisibility(View.GONE);
			holder.text_layout.setBackgroundColor(context.getResources().getColor(R.color.gallery_text_bg));
			break;
		case 3:
			holder.ima_layout.setVisibility(View.GONE);
			holder.voice_layout.setVisibility(View.VISIBLE);
			holder.video_layout.setVisibility(View.GONE);
			holder.text_layout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			break;
		case 4:
			holder.ima_layout.setVisibility(View.GONE);
			holder.voice_layout.setVisibility(View.GONE);
			holder.video_layout.setVisibility(View.VISIBLE);
			holder.text_layout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			break;
		}
	}
	/**
	 * Holds the views of one row so recycled rows skip repeated findViewById lookups.
	 */
	class ViewHolder {
		TextView text_tv;
		TextView time_tv;
		// 文字部分
		RelativeLayout text_layout;
		// 图片部分
		RelativeLayout ima_layout;
		ImageView image_iv;
		// 语音部分
		RelativeLayout voice_layout;
		RelativeLayout vo_layout;
		ImageView voice_iv;
		TextView s_tv;
		// 视频部分
		RelativeLayout video_layout;
		ImageView video_top_iv;
		VideoView videoView;
		ImageView video_iv;
	}

	public void setList(List<GrowUpEntity> list) {
		this.list = list;
		// Resetting lastpos makes the next getView rebind instead of returning the cached view of
		// the old list.
		lastpos = -1;
		notifyDataSetChanged();
	}
	public void setList(List<GrowUpEntity> list, boolean show) {
		this.list = list;
		lastpos = -1;
		this.show = show;
		notifyDataSetChanged();
	}
	/**
	 * Redraws so that both the cached-view shortcut and full binding apply the new caption
	 * visibility to image entries.
	 */
	public void changeShow() {
		show = !show;
		notifyDataSetChanged();
	}
}
