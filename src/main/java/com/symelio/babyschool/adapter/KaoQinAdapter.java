/*
 * Binds StudentEntity records to item_kaoqin rows that show a name and three labels, jc_tv, bj_tv
 * and sj_tv. Each label is drawn in one of two styles: bian_bg with gray text or bian_bg_s with
 * white text. The adapter only draws the state held in each entity. Taps are reported as an index
 * through OnChoiceClickListener, and a label's style changes only after the entity changes and the
 * rows are bound again, for example through setList.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.entity.StudentEntity;

import java.util.List;

public class KaoQinAdapter extends BaseAdapter {
	private Context context;
	private List<StudentEntity> list;
	OnChoiceClickListener onChoiceClickListener;
	public KaoQinAdapter(Context context, List<StudentEntity> list) {
		this.context = context;
		this.list = list;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		final StudentEntity entity = list.get(position);
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_kaoqin, null);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.bj_tv = (TextView) convertView.findViewById(R.id.bj_tv);
			holder.sj_tv = (TextView) convertView.findViewById(R.id.sj_tv);
			holder.jc_tv = (TextView) convertView.findViewById(R.id.jc_tv);
			convertView.setTag(holder);
		}else{
			holder  = (ViewHolder) convertView.getTag();
		}
		holder.name_tv.setText(entity.getName());
		// jc_tv gets bian_bg with gray text only when getJc() is exactly "1". Any other value,
		// null included, gets bian_bg_s with white text. Both branches set background and color,
		// so a recycled row never keeps the previous row's look.
		if("1".equals(entity.getJc())){
			holder.jc_tv.setBackgroundResource(R.drawable.bian_bg);
			holder.jc_tv.setTextColor(context.getResources().getColor(R.color.gray));
		}else{
			holder.jc_tv.setBackgroundResource(R.drawable.bian_bg_s);
			holder.jc_tv.setTextColor(context.getResources().getColor(R.color.white));
		}
		// qj_type "0" gives sj_tv the bian_bg_s style, "1" gives it to bj_tv, and "2" gives it to
		// neither. Any other value, including null, also gives it to neither.
		if("0".equals(entity.getQj_type())){
			holder.bj_tv.setBackgroundResource(R.drawable.bian_bg);
			holder.sj_tv.setBackgroundResource(R.drawable.bian_bg_s);
			
			holder.bj_tv.setTextColor(context.getResources().getColor(R.color.gray));
			holder.sj_tv.setTextColor(context.getResources().getColor(R.color.white));
		}else if("1".equals(entity.getQj_type())){
			holder.bj_tv.setBackgroundResource(R.drawable.bian_bg_s);
			holder.sj_tv.setBackgroundResource(R.drawable.bian_bg);
			
			holder.bj_tv.setTextColor(context.getResources().getColor(R.color.white));
			holder.sj_tv.setTextColor(context.getResources().getColor(R.color.gray));
		}else{
			holder.bj_tv.setBackgroundResource(R.drawable.bian_bg);
			holder.sj_tv.setBackgroundResource(R.drawable.bian_bg);
			
			holder.bj_tv.setTextColor(context.getResources().getColor(R.color.gray));
			holder.sj_tv.setTextColor(context.getResources().getColor(R.color.gray));
		}
		// The tap indices are 3 for jc_tv, 1 for bj_tv and 2 for sj_tv, each sent with the row
		// position. All three listeners are set on every bind so the captured position matches the
		// current row.
		holder.jc_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onChoiceClickListener != null) {
					onChoiceClickListener.onClick(position, 3);
				}
			}
		});
		holder.bj_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onChoiceClickListener != null) {
					onChoiceClickListener.onClick(position, 1);
				}
			}
		});
		holder.sj_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onChoiceClickListener != null) {
					onChoiceClickListener.onClick(position, 2);
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView name_tv ,bj_tv,sj_tv,jc_tv;
	}
	/**
	 * Keeps the passed list itself rather than a copy and redraws the rows.
	 */
	public void setList(List<StudentEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	public void setOnChoiceClickListener(
			OnChoiceClickListener onChoiceClickListener) {
		this.onChoiceClickListener = onChoiceClickListener;
	}

	/**
	 * index is 1, 2 or 3, as sent by the label listeners in getView.
	 */
	public interface OnChoiceClickListener {
		public void onClick(int position , int index);
	}
}
