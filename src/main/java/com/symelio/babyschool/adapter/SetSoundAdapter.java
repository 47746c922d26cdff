/*
 * Lists SoundEntity names in item_dialog_choice rows and marks the row whose index equals pos.
 * That row gets style_c text and a visible check image; every other row gets text_color and a
 * hidden image. setList replaces the list and pos together and redraws.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.entity.SoundEntity;

import java.util.List;

/**
 * Rings of SetSoundDialog by name. The row at pos is marked as the current choice; a pos outside
 * the list marks none.
 */
public class SetSoundAdapter extends BaseAdapter {
	private Context context;
	private List<SoundEntity> list;
	/**
	 * Index of the chosen row. A value such as -1 matches no position, so no row is marked.
	 */
	private int pos;

	public SetSoundAdapter(Context context, List<SoundEntity> list, int pos) {
		this.context = context;
		this.list = list;
		this.pos = pos;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_dialog_choice, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
		tv.setText(list.get(position).getName());
		// Colour and visibility are set for both cases on every bind, so a recycled row that was
		// marked loses its mark.
		tv.setTextColor(context.getResources().getColor(
				position == pos ? R.color.style_c : R.color.text_color));
		iv.setVisibility(position == pos ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public void setList(List<SoundEntity> list, int pos) {
		this.list = list;
		this.pos = pos;
		notifyDataSetChanged();
	}
}
