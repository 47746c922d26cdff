/*
 * Binds each FamilyEntity to an item_parent_class row, with getName in name_tv and getId in
 * tel_tv. setList swaps the data and redraws.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.entity.FamilyEntity;

import java.util.List;

/**
 * The family's other parents in MyFamilyActivity: the label (name, e.g. "妈妈-户主") and the phone
 * (id).
 */
public class ParentAdapter extends BaseAdapter {
	private Context context;
	private List<FamilyEntity> list;

	public ParentAdapter(Context context, List<FamilyEntity> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, but both TextViews are looked up again on every bind
		// because no holder is cached.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_parent_class, null);
		}
		TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
		TextView tel_tv = (TextView) convertView.findViewById(R.id.tel_tv);
		name_tv.setText(list.get(position).getName());
		// getId is a String, so this calls the text overload of setText, not the resource-id one.
		tel_tv.setText(list.get(position).getId());
		return convertView;
	}

	public void setList(List<FamilyEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
