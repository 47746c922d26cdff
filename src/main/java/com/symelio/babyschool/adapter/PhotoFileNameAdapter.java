/*
 * Shows PhotoFileEntity titles in item_photofilename rows. A tap on a row is passed to
 * OnPopClickListener.onClick(pos, name) with the row's position and title.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.entity.PhotoFileEntity;

import java.util.List;

/**
 * 相册名称下拉列表。A tapped row reports its position and album title.
 */
public class PhotoFileNameAdapter extends BaseAdapter {
	private Context context;
	private List<PhotoFileEntity> list;
	private int[] path;
	/**
	 * May stay null; rows then ignore taps.
	 */
	OnPopClickListener popClickListener;

	public PhotoFileNameAdapter(Context context, List<PhotoFileEntity> list, int[] path) {
		super();
		this.context = context;
		this.list = list;
		this.path = path;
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
			convertView = View.inflate(context, R.layout.item_photofilename, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(list.get(position).getTitle());
		// The listener covers the whole row and is replaced on every bind, so a recycled row
		// reports the position it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popClickListener != null) {
					// The title is read from the list at tap time, not at bind time, so a list
					// changed since the bind gives the title now at that position.
					popClickListener.onClick(position, list.get(position).getTitle());
				}
			}
		});
		return convertView;
	}

	public void setOnPopClickListener(OnPopClickListener popClickListener) {
		this.popClickListener = popClickListener;
	}

	/**
	 * This adapter calls only the two-argument onClick.
	 */
	public interface OnPopClickListener {
		public void onClick(int pos, String name);

		public void onClick();
	}
}
