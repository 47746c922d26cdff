/*
 * Feeds a grid of square image thumbnails followed by an add cell, and reports taps by position to
 * a single OnChoiceClickListener. The list is the caller's own object until setList swaps it. Each
 * cell decodes its bitmap from the stored path every time it is bound.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.util.XhdUtil;

import java.util.List;

public class AddImaGridViewAdapter extends BaseAdapter{

	private List<String> list;
	private Context context;
	OnChoiceClickListener onChoiceClickListener;
	int space ;
		public AddImaGridViewAdapter(Context context,
				List<String> list) {
			super();
			// Keeps the caller's list itself, not a copy, so items the caller adds later appear
			// once notifyDataSetChanged runs.
			this.list = list;
			this.context = context;
			space =XhdUtil.dip2px(context, 10);
		}

		// One extra cell for the "add" button until 9 images are chosen
		@Override
		public int getCount() {
			if (list == null) {
				return 0;
			}
			// For example, 0 images give 1 cell, 4 images give 5 cells with the add cell at
			// position 4, and 9 images give 9 cells with no add cell.
			return list.size()==0?1:list.size()==9?9:list.size()+1;
		}
		
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder =new ViewHolder();
				convertView = View.inflate(context, R.layout.item_add_ima, null);
				holder.iv = (ImageView)convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			}else{
				holder =(ViewHolder)convertView.getTag();
			}
			RelativeLayout.LayoutParams lp =(RelativeLayout.LayoutParams) (holder.iv).getLayoutParams();
			// Three columns with four gaps of space across the screen width. For example, a 1080
			// px screen with 30 px of space gives 320 px squares.
			int wh = (BaseActivity.screenWidth-space*4)/3;
			lp.width =wh;
			lp.height =wh;
			holder.iv.setLayoutParams(lp);
			holder.iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Matches the add cell that getCount appends after the last image.
			if (position == list.size()) {
				holder.iv.setImageResource(R.drawable.add_bg);
			}else{
				Bitmap bitmap = XhdUtil.readImageBitmap(list.get(position), true);
				holder.iv.setImageBitmap(bitmap);
			}
			// A new listener is set on every bind because a recycled view would otherwise report
			// the position it had before.
			holder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onChoiceClickListener!=null){
					onChoiceClickListener.onClick(position);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView iv;
		}

		public interface OnChoiceClickListener{
			void onClick(int position);
		}
		public void setList(List<String> list_){
			this.list =list_;
			notifyDataSetChanged();
		}

		public void setOnChoiceClickListener(OnChoiceClickListener onChoiceClickListener) {
			this.onChoiceClickListener = onChoiceClickListener;
		}



}
