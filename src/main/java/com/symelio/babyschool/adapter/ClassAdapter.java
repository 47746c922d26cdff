/*
 * Shows MyClassEntity rows in item_class, with the class name in name_tv and the join code after a
 * fixed label in num_tv. setList swaps in a new list and calls notifyDataSetChanged so the list
 * view re-reads the count and rows; a null list is shown as empty.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.entity.MyClassEntity;

import java.util.List;

/**
 * The classes the user heads (MyClassActivity): class name and join code (num).
 */
public class ClassAdapter extends BaseAdapter {
	private Context context;
	private List<MyClassEntity> list;

	public ClassAdapter(Context context, List<MyClassEntity> list) {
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
		// Recycled rows are reused as they are, without a holder; both text views are set on every
		// bind, so no text from an earlier row remains.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_class, null);
		}
		TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
		TextView num_tv = (TextView) convertView.findViewById(R.id.num_tv);
		name_tv.setText(list.get(position).getName());
		// getNum() is joined to the fixed label by string concatenation, so whatever it returns is
		// shown in its string form.
		num_tv.setText("加入码：" + list.get(position).getNum());
		return convertView;
	}

	/**
	 * Callers should change the contents through here: the view only redraws because of the
	 * notifyDataSetChanged call.
	 */
	public void setList(List<MyClassEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
