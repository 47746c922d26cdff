/*
 * Feeds a grid of chosen recipients, each cell showing a FriendEntity's name and a delete mark.
 * The edit flag is read on every getView, so toggling it changes the cells only after the grid
 * redraws, for example through setList. A tap on a mark is passed to the registered
 * onDeleteClickListener as the cell's position; the adapter itself never removes anything from the
 * list.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.entity.FriendEntity;

import java.util.List;

/**
 * 新建信息的收件人格子。While edit is true every cell shows its delete mark, and tapping the mark
 * reports the cell's position.
 */
public class NewBuildAdapter extends BaseAdapter {
	private Context context;
	private List<FriendEntity> list;
	/**
	 * 是否是编辑（删除）状态
	 */
	public boolean edit = false;
	/**
	 * Optional; while it is null, taps on a delete mark do nothing.
	 */
	onDeleteClickListener deleteClickListener;

	public NewBuildAdapter(Context context, List<FriendEntity> list) {
		super();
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
		ViewHolder holder;
		// A cell is inflated and its views cached in a ViewHolder tag only once; a recycled cell
		// reads the tag instead of searching its views again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_newmessage, null);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.del = (ImageView) convertView.findViewById(R.id.del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name_tv.setText(list.get(position).getPersonName());
		holder.del.setVisibility(edit ? View.VISIBLE : View.GONE);
		// A new listener is set on every bind, so a recycled cell reports the position it shows
		// now, not the one it was first built for.
		holder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteClickListener != null) {
					deleteClickListener.onClick(position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name_tv;
		ImageView del;
	}

	/**
	 * Keeps the given list itself, so later changes to it appear on the next redraw.
	 */
	public void setList(List<FriendEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setonDeleteClickListener(onDeleteClickListener deleteClickListener) {
		this.deleteClickListener = deleteClickListener;
	}

	public interface onDeleteClickListener {
		void onClick(int position);
	}
}
