/*
 * Lists card numbers as strings and reports a tap on a row's cross by the row's index. Removing
 * the card is left to the listener, after which setList refreshes the rows.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symelio.babyschool.R;

import java.util.List;

/**
 * Bound access cards (AddCardActivity, SetCardActivity): the card number and a cross that reports
 * the row to OnChaClickListener.
 */
public class CardsAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	/**
	 * Null until set; taps on the cross are then ignored.
	 */
	OnChaClickListener onChaClickListener;

	public CardsAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
			convertView = View.inflate(context, R.layout.listview_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		tv.setText(list.get(position));
		// Only the cross area reacts, not the whole row; its listener is rebound each time because
		// a recycled row shows another position.
		convertView.findViewById(R.id.cha_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onChaClickListener != null) {
					onChaClickListener.onClick(position);
				}
			}
		});
		return convertView;
	}

	public void setList(List<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setOnChaClickListener(OnChaClickListener onChaClickListener) {
		this.onChaClickListener = onChaClickListener;
	}

	public interface OnChaClickListener {
		public void onClick(int position);
	}
}
