/*
 * Binds MessageEntity records to item_home conversation rows. Each row shows the contact name, the
 * time, an unread badge, an icon chosen by getIs_my, and the content with expressions converted by
 * ExpressionUtil. Views are cached in a ViewHolder, and every field is set again on each bind so
 * recycled rows carry nothing over.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.entity.MessageEntity;
import com.symelio.babyschool.util.ExpressionUtil;

import java.util.List;

public class HomeAdapter extends BaseAdapter {

	private Context context;
	List<MessageEntity> messageEntities;
	private int mRightWidth = 0;

	public HomeAdapter(Context context, List<MessageEntity> messageEntities) {
		this.messageEntities = messageEntities;
		this.context = context;
	}

	@Override
	public int getCount() {
		return messageEntities != null ? messageEntities.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messageEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MessageEntity entity = messageEntities.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_home, null);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.message_tv = (TextView) convertView
					.findViewById(R.id.message_tv);
			holder.unreads_tv = (TextView) convertView
					.findViewById(R.id.unreads);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name_tv.setText(entity.getContactsname());
		holder.time_tv.setText(entity.getTime());
		// getUnreads must parse as an integer, or NumberFormatException is thrown. A count of 0
		// hides the badge. Values above 99 show "99+" on redbg2, so "150" reads "99+". Any other
		// value, such as "7", shows the number itself on redbg1.
		int unReadC = Integer.parseInt(entity.getUnreads());
		if (unReadC == 0) {
			holder.unreads_tv.setVisibility(View.GONE);
		} else if (unReadC > 99) {
			holder.unreads_tv.setVisibility(View.VISIBLE);
			holder.unreads_tv.setText("99+");
			holder.unreads_tv.setBackgroundResource(R.drawable.redbg2);
		} else {
			holder.unreads_tv.setVisibility(View.VISIBLE);
			holder.unreads_tv.setText(entity.getUnreads());
			holder.unreads_tv.setBackgroundResource(R.drawable.redbg1);
		}
		if (entity.getIs_my()) {
			holder.iv.setImageResource(R.drawable.hand2);
		} else {
			holder.iv.setImageResource(R.drawable.hand);
		}
		// A space is appended to the content before ExpressionUtil parses it against the
		// Constantss.bqZz pattern.
		SpannableStringBuilder style = ExpressionUtil.getExpressionString50(
				context, entity.getContent().toString() + " ", Constantss.bqZz);
		holder.message_tv.setText(style);
		// Both branches set a color, so a recycled row never keeps the red of another row. Only a
		// faild value of exactly "1" turns the text red.
		if("1".equals(entity.getFaild())){
			holder.message_tv.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			holder.message_tv.setTextColor(context.getResources().getColor(R.color.low_gray));
		}
		return convertView;
	}

	class ViewHolder {
		TextView name_tv, time_tv, message_tv, unreads_tv;
		ImageView iv;
	}

	/**
	 * Keeps the passed list itself rather than a copy and redraws the rows.
	 */
	public void setList(List<MessageEntity> searchlist) {
		this.messageEntities = searchlist;
		notifyDataSetChanged();
	}
}
