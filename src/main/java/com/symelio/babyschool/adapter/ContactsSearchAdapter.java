/*
 * Shows a flat List<ContactsEntity> of search hits and hands every row to
 * ContactsAdapter.contactView, so the rows use the same layout and dial button as the grouped
 * phone book. setList replaces the results and notifies the view; a null list shows no rows.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.symelio.babyschool.entity.ContactsEntity;

import java.util.List;

/**
 * Phone-book search results (ContactsActivity), in the same rows as ContactsAdapter's entries.
 */
public class ContactsSearchAdapter extends BaseAdapter {
	private Context context;
	private List<ContactsEntity> list;

	public ContactsSearchAdapter(Context context, List<ContactsEntity> list) {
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
		// convertView is passed through so contactView can reuse a row it built earlier instead of
		// inflating a new one.
		return ContactsAdapter.contactView(context, list.get(position), convertView);
	}

	/**
	 * Each search can hand in a fresh list; notifyDataSetChanged makes the view drop the old rows.
	 */
	public void setList(List<ContactsEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
