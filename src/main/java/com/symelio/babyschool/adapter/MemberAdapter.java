/*
 * Lists MemberEntity names in item_menmber rows. When there is more than one member, each row
 * offers two buttons whose labels and visibility depend on whether AbStrUtil.isEmpty reports qunid
 * and chatid empty. Taps pass the member's id and name, or only the name, to OnClickListener, and
 * both are read from entities when the tap happens.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.symelio.babyschool.R;
import com.symelio.babyschool.entity.MemberEntity;

import java.util.List;

public class MemberAdapter extends BaseAdapter {
	private Context context;
	OnClickListener onClickListener;
	List<MemberEntity> entities;
	String qunid ,chatid;
	public boolean edit = false;
	public MemberAdapter(Context context,List<MemberEntity> entities,String qunid
			,String chatid) {
		this.entities = entities;
		this.context = context;
		this.qunid = qunid;
		this.chatid = chatid;
	}

	@Override
	public int getCount() {
		return entities != null ? entities.size():0;
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No holder is kept, so the three views are looked up again on every bind.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_menmber, null);
		}
		TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
		name_tv.setText(entities.get(position).getName());
		Button shiliao_btn = (Button) convertView.findViewById(R.id.shiliao_btn);
		Button ta_btn = (Button) convertView.findViewById(R.id.ta_btn);
		// With a single member both buttons are hidden.
		if(entities.size() > 1){
			// An empty qunid hides ta_btn, and then an empty chatid also hides shiliao_btn while
			// any other chatid relabels it. A non-empty qunid labels ta_btn "@TA" and leaves
			// shiliao_btn as the layout defines it.
			if(AbStrUtil.isEmpty(qunid)){
				ta_btn.setVisibility(View.GONE);
				if(AbStrUtil.isEmpty(chatid)){
					shiliao_btn.setVisibility(View.GONE);
				}else{
					shiliao_btn.setText("单发");
				}
			}else{
				ta_btn.setText("@TA");
			}
			shiliao_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onClickListener != null){
						onClickListener.onShiLiaoClick(entities.get(position).getId(),entities.get(position).getName());
					}
				}
			});
			ta_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onClickListener != null){
						onClickListener.onTAClick(entities.get(position).getName());
					}
				}
			});
		}else{
			ta_btn.setVisibility(View.GONE);
			shiliao_btn.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Passing null removes the callback, and the button taps then do nothing.
	 */
	public void setonClickListener(OnClickListener onClickListener){
		this.onClickListener = onClickListener;
	}
	public interface OnClickListener{
		public void onShiLiaoClick(String id,String name);
		public void onTAClick(String name);
	}
}
