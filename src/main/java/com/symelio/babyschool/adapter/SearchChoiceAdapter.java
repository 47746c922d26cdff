/*
 * Shows FriendEntity rows as names with checkboxes for multi-select. A toggle writes the choice
 * back into the entity, moves the global counter Constantss.count up or down, refreshes the list
 * and reports the new count with the person id, group id and state to the registered listener. A
 * listener must be set before any checkbox is toggled.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.entity.FriendEntity;

import java.util.List;

//创建adapter类
public class SearchChoiceAdapter extends BaseAdapter {
	private Context context;// 上下文对象
	private List<FriendEntity> list;// 联系人列表

	/**
	 * @意义 构造方法
	 * 
	 * @param context
	 * @param list
	 */
	public SearchChoiceAdapter(Context context,List<FriendEntity> list) {
		this.list = list;
		this.context = context;
	}

	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call, so no old listener survives on a reused view.
		View view = View.inflate(context, R.layout.item_choice_child, null);
		TextView childName_tv = (TextView) view
				.findViewById(R.id.childName_tv);
		childName_tv.setText(list.get(position).getPersonName());
		CheckBox child_checkbox = (CheckBox) view
				.findViewById(R.id.child_checkbox);
		// The checked state is restored before the listener is attached, so binding a row never
		// fires the callback or changes the count.
		child_checkbox.setChecked(list.get(position).isIs_choice());
		System.out.println();
		child_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					// 多选
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						final FriendEntity friendEntity = list.get(position);
						friendEntity.setIs_choice(isChecked);
						System.out.println("isChecked :" + isChecked);
						System.out.println("boolen :"
								+ list.get(position).isIs_choice());
						// The count is global and never reset here; checking two rows and then
						// unchecking one leaves it at 1, added to any earlier value.
						if (isChecked) {
							Constantss.count++;
						} else {
							Constantss.count--;
						}
						// Rebinds all rows from the entity states just updated.
						SearchChoiceAdapter.this.notifyDataSetChanged();
						// Throws if no listener was set.
						countClickListener.onClick(Constantss.count,friendEntity.getPersonId(),friendEntity.getGroup_id(),isChecked);

					}
				});
		return view;

	}

	public List<FriendEntity> getList() {
		return list;
	}

	/**
	 * Replacing the list does not touch Constantss.count.
	 */
	public void setList(List<FriendEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	OnCountClickListener countClickListener;

	public interface OnCountClickListener {
		void onClick(int count,String personId ,String groupId,boolean isChecked);
	}

	public void setOnCountClickListener(OnCountClickListener countClickListener) {
		this.countClickListener = countClickListener;
	}
}
