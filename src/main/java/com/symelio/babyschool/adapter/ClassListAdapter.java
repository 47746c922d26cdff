/*
 * Wraps a list of MyClassEntity rows for a pop-up list, reusing the item_photofilename row and
 * showing each class name. A tap on a row goes to the listener from setOnPopClickListener with the
 * row index and class name; with no listener set, taps are ignored. There is no setter, so a new
 * list means a new adapter.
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
 * The classes to pick from in ClassListPop (SetCardActivity); a tap reports the row and the
 * class name.
 */
public class ClassListAdapter extends BaseAdapter {
	private Context context;
	private List<MyClassEntity> list;
	/**
	 * Package-private and null until setOnPopClickListener; it is read at tap time, so setting it
	 * after the rows appear still works.
	 */
	OnPopClickListener onPopClickListener;

	public ClassListAdapter(Context context, List<MyClassEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is ever requested.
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
			convertView = View.inflate(context, R.layout.item_photofilename, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(list.get(position).getName());
		// The listener is replaced on each bind; otherwise a recycled view would report the row it
		// showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onPopClickListener != null) {
					onPopClickListener.onClick(position, list.get(position).getName());
				}
			}
		});
		return convertView;
	}

	public void setOnPopClickListener(OnPopClickListener onPopClickListener) {
		this.onPopClickListener = onPopClickListener;
	}

	public interface OnPopClickListener {
		/**
		 * Only the two-argument onClick is called by this adapter.
		 */
		public void onClick();

		public void onClick(int i, String name);
	}
}
