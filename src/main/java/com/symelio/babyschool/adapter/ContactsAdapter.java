/*
 * Feeds an ExpandableListView with ContactsGroupEntity groups, each holding a list of
 * ContactsEntity entries. Group rows show only the group name; entry rows are built by the static
 * contactView, which ContactsSearchAdapter also calls so search hits look and act the same. IDs
 * are plain positions and hasStableIds is false, so after setList the view rebinds by position.
 * Tapping the phone icon in an entry row starts an ACTION_DIAL intent, which opens the dialer with
 * the number and does not place the call.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.entity.ContactsEntity;
import com.symelio.babyschool.entity.ContactsGroupEntity;

import java.util.List;

/**
 * The school phone book (ContactsActivity): groups, each with its entries (name, phone); the phone
 * icon opens the dialer with the number.
 */
public class ContactsAdapter extends BaseExpandableListAdapter {
	Context context;
	List<ContactsGroupEntity> list;

	public ContactsAdapter(Context context, List<ContactsGroupEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getGroupCount() {
		// Only the group list is guarded against null; getChildrenCount and getChild read each
		// group's getList() directly, so every group needs a non-null entry list.
		return list != null ? list.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child IDs restart at 0 in each group: the first entry of every group has ID 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_contacts_group, null);
		}
		TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
		name_tv.setText(list.get(groupPosition).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return contactView(context, list.get(groupPosition).getList().get(childPosition),
				convertView);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets entry rows be selected and receive the list's child-click callbacks.
		return true;
	}

	/**
	 * Swapping the group list and notifying makes the view re-read group and child counts from the
	 * new data.
	 */
	public void setList(List<ContactsGroupEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * A phone-book row (item_contacts_child) for entity; also used by ContactsSearchAdapter.
	 */
	static View contactView(final Context context, final ContactsEntity entity,
			View convertView) {
		// A recycled view is taken to be an item_contacts_child row; both callers pass only views
		// that came back from this method.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_contacts_child, null);
		}
		TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
		TextView phone_tv = (TextView) convertView.findViewById(R.id.phone_tv);
		name_tv.setText(entity.getName());
		phone_tv.setText(entity.getTel());
		// The icon listener is replaced on every bind; it captures the entity now shown, so a
		// recycled row dials its current number and not its previous one.
		convertView.findViewById(R.id.tel_iv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The raw getTel() string follows the tel: scheme; the dialer opens with that
				// number filled in and waits for the user.
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ entity.getTel())));
			}
		});
		return convertView;
	}
}
