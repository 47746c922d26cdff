/*
 * Shows each BjmxEntity as a named row with a check image and reports row taps by index. The
 * adapter never changes an entity itself. A tick changes only after the listener updates the
 * entity and the list is refreshed, for example through setList.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.entity.BjmxEntity;

import java.util.List;

/**
 * Symptoms of a sick leave (BjmxActivity): ticked when getIs() is "1"; a tap on a row reports it to
 * OnChoiceClickListener, which toggles it.
 */
public class BjmxAdapter extends BaseAdapter {
	private Context context;
	private List<BjmxEntity> list;
	OnChoiceClickListener onChoiceClickListener;

	public BjmxAdapter(Context context, List<BjmxEntity> list) {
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_bjmx, null);
		}
		TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
		ImageView choice_iv = (ImageView) convertView.findViewById(R.id.choice_iv);
		name_tv.setText(list.get(position).getName());
		// Any value other than exactly "1", null included, shows the empty box.
		choice_iv.setImageResource("1".equals(list.get(position).getIs()) ? R.drawable.check1_s
				: R.drawable.check1);
		// The listener is replaced on each bind because a recycled row moves to another position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onChoiceClickListener != null) {
					onChoiceClickListener.onClick(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Passing null makes getCount 0, so the list shows empty.
	 */
	public void setList(List<BjmxEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setOnChoiceClickListener(OnChoiceClickListener onChoiceClickListener) {
		this.onChoiceClickListener = onChoiceClickListener;
	}

	public interface OnChoiceClickListener {
		public void onClick(int position);
	}
}
