/*
 * Fills item_msg_search rows from MessageEntity search hits, holding name_tv, message_tv and
 * time_tv in a ViewHolder kept as the row's tag. The content goes through
 * ExpressionUtil.getExpressionString50 with the Constantss.bqZz pattern, and the CharSequence it
 * builds is shown instead of the raw string. setList swaps the results and refreshes the list; a
 * null list shows no rows.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.entity.MessageEntity;
import com.symelio.babyschool.util.ExpressionUtil;

import java.util.List;

/**
 * 信息检索结果：发送者、短消息和时间
 */
public class MessageSearchAdapter extends BaseAdapter {
	private Context context;
	private List<MessageEntity> list;

	public MessageSearchAdapter(Context context, List<MessageEntity> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created only with a new row; recycled rows bring their own holder back
		// through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_msg_search, null);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.message_tv = (TextView) convertView.findViewById(R.id.message_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageEntity entity = list.get(position);
		// All three fields are set on every bind so a reused holder never shows another message's
		// sender or time.
		holder.name_tv.setText(entity.getContactsname());
		holder.time_tv.setText(entity.getTime());
		// Whatever getExpressionString50 returns is set as-is, so any styling in that CharSequence
		// reaches message_tv.
		holder.message_tv.setText(ExpressionUtil.getExpressionString50(context,
				entity.getContent() + " ", Constantss.bqZz));
		return convertView;
	}

	/**
	 * An inner, non-static class, so each holder also keeps a reference to its adapter.
	 */
	class ViewHolder {
		TextView name_tv, message_tv, time_tv;
	}

	/**
	 * New search results replace the old list in one step, followed by a redraw.
	 */
	public void setList(List<MessageEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
