/*
 * Binds a list of GrowUpEntity records to timeline rows, and each entity's flag string picks one
 * of four row shapes: text only ("1"), images ("2"), a voice clip ("3") or a video ("4"). getView
 * inflates item_growup only when no view is recycled and caches its children in a ViewHolder. It
 * then fills the text, date badge, media area and send status, and showLayoutsByFlag hides the
 * media areas that flag does not use. Grid taps, long presses and the resend icon are reported
 * through OnChoiceClickListener with the row position. Grid column widths come from the static
 * item_w, which ItemW must set before rows with several images are bound.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.symelio.babyschool.BaseApplication;
import com.symelio.babyschool.R;
import com.symelio.babyschool.activity.WebActivity;
import com.symelio.babyschool.entity.GrowUpEntity;
import com.symelio.babyschool.util.BitmapCache;
import com.symelio.babyschool.util.XhdUtil;
import com.symelio.babyschool.viewcomponent.MyGridView;

import java.io.IOException;
import java.util.List;

public class GrowUpAdapter extends BaseAdapter {
	private List<GrowUpEntity> list;
	private Context context;
	private BitmapCache cache = new BitmapCache();
	OnChoiceClickListener onChoiceClickListener;
	/**
	 * Static, so every GrowUpAdapter shares one value. It stays 0 until ItemW runs, and until then
	 * getView gives grid columns a width of 0.
	 */
	public static int item_w = 0;
	public GrowUpAdapter(Context context, List<GrowUpEntity> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final GrowUpEntity entity = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_growup, null);
			holder.year_tv = (TextView) convertView.findViewById(R.id.year_tv);
			holder.month_tv = (TextView) convertView
					.findViewById(R.id.month_tv);
			holder.bottem_time_tv = (TextView) convertView
					.findViewById(R.id.bottem_time_tv);
			holder.text_tv = (TextView) convertView.findViewById(R.id.text_tv);
			holder.by_tv = (TextView) convertView.findViewById(R.id.by_tv);
			holder.flag_layout = (RelativeLayout) convertView
					.findViewById(R.id.flag_layout);

			holder.pro = (ProgressBar) convertView.findViewById(R.id.pro);
			holder.refuse = (ImageView) convertView.findViewById(R.id.refuse);

			holder.one_iv = (ImageView) convertView.findViewById(R.id.one_iv);
			holder.ima_one_layout = (RelativeLayout) convertView
					.findViewById(R.id.ima_one_layout);
			holder.gridView = (MyGridView) convertView
					.findViewById(R.id.gridView);
			// Records the grid width the layout sets before any row edits it, so three-column rows
			// can restore it after a four-image row has shrunk the same recycled grid.
			holder.gridWidth = holder.gridView.getLayoutParams().width;
			holder.ima_many_layout = (RelativeLayout) convertView
					.findViewById(R.id.ima_many_layout);
			holder.voice_layout = (RelativeLayout) convertView
					.findViewById(R.id.voice_layout);
			holder.s_tv = (TextView) convertView.findViewById(R.id.s_tv);
			holder.voice_iv = (ImageView) convertView
					.findViewById(R.id.voice_iv);
			holder.vo_layout = (RelativeLayout) convertView.findViewById(R.id.vo_layout);
			holder.video_layout = (RelativeLayout) convertView
					.findViewById(R.id.video_layout);
			holder.video_iv = (ImageView) convertView
					.findViewById(R.id.video_iv);
			holder.video_top_iv = (ImageView) convertView.findViewById(R.id.video_top_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text_tv.setText(entity.getText());
		// Only an exactly empty string hides the text. A null text is set and the view stays
		// visible.
		if("".equals(entity.getText())){
			holder.text_tv.setVisibility(View.GONE);
		}else{
			holder.text_tv.setVisibility(View.VISIBLE);
		}
		holder.bottem_time_tv.setText(entity.getTime());
		holder.by_tv.setText(entity.getBy());
		// Only strings longer than 8 characters fill the badge. For a value laid out as
		// yyyy-MM-dd, subSequence(2, 4) takes the last two year digits and substring(5, 7) takes
		// the two month digits, and each is followed by its unit character.
		if (entity.getDetailTime().length() > 8) {
			holder.year_tv.setText(entity.getDetailTime().subSequence(2, 4)
					+ "年");
			holder.month_tv.setText(entity.getDetailTime().substring(5, 7)
					+ "月");
		}
		// The flag must be a numeric string, or Integer.parseInt throws NumberFormatException and
		// the row fails to bind.
		showLayoutsByFlag(holder, Integer.parseInt(entity.getFlag()));
		if ("1".equals(entity.getFlag())) {
			// text only: nothing extra to bind
		} else if ("2".equals(entity.getFlag())) {
			// With exactly one image the single ImageView is used. Any other count, including
			// zero, goes to the grid, which gets an empty adapter when there are no images.
			if (entity.getImages().size() == 1) {
				holder.ima_one_layout.setVisibility(View.VISIBLE);
				holder.ima_many_layout.setVisibility(View.GONE);

				final String path = entity.getImages().get(0);
				// The callback sets the loaded bitmap, or the no_pic placeholder when the bitmap
				// comes back null.
				cache.displayBmp(holder.one_iv, "", path,
						new BitmapCache.ImageCallback() {

							@Override
							public void imageLoad(ImageView imageView,
									Bitmap bitmap, Object... params) {
								if (bitmap != null) {
									imageView.setImageBitmap(bitmap);
								} else {
									imageView.setImageResource(R.drawable.no_pic);
								}
							}
						});
			} else {
				holder.ima_one_layout.setVisibility(View.GONE);
				holder.ima_many_layout.setVisibility(View.VISIBLE);
				// Four images are laid out two by two. With item_w at 276 and 5dp converting to 15
				// pixels, the grid becomes 276 * 2 + 15 = 567 pixels wide. Other counts use three
				// columns and the saved gridWidth.
				if(entity.getImages().size() == 4){
					holder.gridView.setNumColumns(2);
					RelativeLayout.LayoutParams glp = (RelativeLayout.LayoutParams) holder.gridView.getLayoutParams();
					glp.width = item_w * 2 + XhdUtil.dip2px(context, 5);
					holder.gridView.setLayoutParams(glp);
				}else{
					holder.gridView.setNumColumns(3);
					RelativeLayout.LayoutParams glp = (RelativeLayout.LayoutParams) holder.gridView.getLayoutParams();
					glp.width = holder.gridWidth;
					holder.gridView.setLayoutParams(glp);
				}
				holder.gridView.setColumnWidth(item_w);

				// A new ManyImaAdapter is made on every bind, so a recycled grid shows this
				// entity's images.
				ManyImaAdapter adapter = new ManyImaAdapter(context,
						entity.getImages(), entity.getId());
				holder.gridView.setAdapter(adapter);

				// Both listeners are replaced on each bind so that the captured position belongs
				// to this row and not to the row that last used the view. itemPosition is the
				// image's index within the grid.
				holder.gridView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int itemPosition, long id) {
								if (onChoiceClickListener != null) {
									onChoiceClickListener.onClick(position,
											itemPosition);
								}
							}
						});
				holder.gridView
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									int itemPosition, long id) {
								if (onChoiceClickListener != null) {
									onChoiceClickListener.onLongClick(position,
											itemPosition);
								}
								// Returning true marks the long press as handled.
								return true;
							}
						});
			}
		} else if ("3".equals(entity.getFlag())) {
			final String path = entity.getUrl();
			try {
				// The duration is read from the file at bind time and shown with a '' suffix. On
				// IOException the stack trace is printed and the label is not set.
				holder.s_tv.setText(XhdUtil.getAmrDuration(path) + "''");
			} catch (IOException e) {
				e.printStackTrace();
			}
			final ImageView imageView = holder.voice_iv;
			imageView.setTag(position);
			// The duration is read again when the clip is tapped. If that read fails, s stays 0
			// and playback is still requested with it.
			holder.vo_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int s = 0;
					try {
						s = XhdUtil.getAmrDuration(path);
					} catch (IOException e) {
						e.printStackTrace();
					}
					XhdUtil.palyRecord(false, imageView, path, s);
				}
			});
		} else if ("4".equals(entity.getFlag())) {
			// The thumbnail is built synchronously on each bind from the video URL, and a null
			// result shows the no_pic placeholder.
			Bitmap bitmap = XhdUtil.createVideoThumbnail(entity.getUrl());
			if(bitmap == null){
				holder.video_iv.setImageResource(R.drawable.no_pic);
			}else{
				// video_top_iv is sized to the thumbnail's pixel width and height.
				RelativeLayout.LayoutParams ivlp = (RelativeLayout.LayoutParams) holder.video_top_iv.getLayoutParams();
				ivlp.width = bitmap.getWidth();
				ivlp.height = bitmap.getHeight();
				holder.video_top_iv.setLayoutParams(ivlp);
				holder.video_iv.setImageBitmap(bitmap);
			}
		}
		// While getSending() is true only the progress bar shows. Once it is false, a states value
		// of "0" shows the refuse icon and any other value hides both.
		if(entity.getSending()){
			holder.pro.setVisibility(View.VISIBLE);
			holder.refuse.setVisibility(View.GONE);
		}else{
			if("0".equals(entity.getStates())){
				holder.pro.setVisibility(View.GONE);
				holder.refuse.setVisibility(View.VISIBLE);
			}else{
				holder.pro.setVisibility(View.GONE);
				holder.refuse.setVisibility(View.GONE);
			}
		}
		// Tapping the refuse icon passes this row's position to onReSend. The adapter itself does
		// not change the entity.
		holder.refuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onChoiceClickListener != null) {
					onChoiceClickListener.onReSend(position);
				}
			}
		});
		CharSequence text = holder.text_tv.getText();
		// When the text carries spans, a copy is made and all its spans are cleared. Each URLSpan
		// range is then reattached as a MyURLSpan, so link taps run this adapter's handling
		// instead of URLSpan's default.
		if (text instanceof Spannable) {
			// replace plain URL spans with in-app handling
			int end = text.length();
			Spannable sp = (Spannable) holder.text_tv.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			holder.text_tv.setText(style);
		}

		return convertView;
	}

	/**
	 * Link span that chooses, at tap time, between the phone dialer and WebActivity, based on the
	 * URL it was built with.
	 */
	private class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			// The "tel:" prefix is removed only for the check, so "tel:12345" is tested as
			// "12345". If AbStrUtil.isNumber accepts it, ACTION_DIAL gets the full original URI.
			// Anything else opens WebActivity with the URL in the "url" extra.
			if (AbStrUtil.isNumber(mUrl.replace("tel:", ""))) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(mUrl));
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("url", mUrl);
				context.startActivity(intent);
			}

		}
	}

	/**
	 * Sets all four media areas for flags 1, 3 and 4. For flag 2 it hides only voice and video and
	 * leaves the one-image and grid layouts to getView. Any other value changes nothing.
	 */
	private void showLayoutsByFlag(ViewHolder holder, int flag) {
		switch (flag) {
		case 1:
			holder.ima_one_layout.setVisibility(View.GONE);
			holder.ima_many_layout.setVisibility(View.GONE);
			holder.voice_layout.setVisibility(View.GONE);
			holder.video_layout.setVisibility(View.GONE);
			break;
		case 2:
			holder.voice_layout.setVisibility(View.GONE);
			holder.video_layout.setVisibility(View.GONE);
			break;
		case 3:
			holder.ima_one_layout.setVisibility(View.GONE);
			holder.ima_many_layout.setVisibility(View.GONE);
			holder.voice_layout.setVisibility(View.VISIBLE);
			holder.video_layout.setVisibility(View.GONE);
			break;
		case 4:
			holder.ima_one_layout.setVisibility(View.GONE);
			holder.ima_many_layout.setVisibility(View.GONE);
			holder.voice_layout.setVisibility(View.GONE);
			holder.video_layout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	class ViewHolder {
		TextView year_tv, month_tv, bottem_time_tv, text_tv, by_tv;
		RelativeLayout flag_layout;
		
		ProgressBar pro;
		ImageView refuse;
		
		ImageView one_iv;
		RelativeLayout ima_one_layout;
		MyGridView gridView;
		int gridWidth;
		RelativeLayout ima_many_layout;
		RelativeLayout voice_layout;
		ImageView voice_iv;
		RelativeLayout vo_layout;
		TextView s_tv;
		RelativeLayout video_layout;
		ImageView video_iv;
		ImageView video_top_iv;
	}
	/**
	 * Keeps the passed list itself rather than a copy and redraws the rows.
	 */
	public synchronized void setList(List<GrowUpEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	public void setOnChoiceClickListener(
			OnChoiceClickListener onChoiceClickListener) {
		this.onChoiceClickListener = onChoiceClickListener;
	}
	public void ItemW(int w){
		// With BaseApplication.w at 1080, w at 100, and dip2px returning 90 for 30 and 60 for 20,
		// item_w = (1080 - 100 - 90 - 60) / 3 = 276 after integer division.
		item_w = (BaseApplication.w - w - XhdUtil.dip2px(context, 30) - XhdUtil.dip2px(context, 20))/3;
		System.out.println(111);
	}
	/**
	 * position is the row's index in the list and index is the image's position within that row's
	 * grid. onReSend carries only the row.
	 */
	public interface OnChoiceClickListener {
		public void onClick(int position, int index);
		public void onLongClick(int position, int index);
		public void onReSend(int position);
	}

}
