/*
 * Backs an expandable list of groups and their members with checkboxes, keeping three things in
 * step: each group's and member's is_choice flag, the shared Constantss.count total, and the
 * shared Constantss.selectList of chosen entries. Group checkbox changes go through addseleteGroup
 * and deleteSeleteGroup. Member checkbox changes and addOrDeleteFriend go through addseleteFriend
 * and deleteSeleteFriend. A fully chosen group whose is_temp is "0" sits in selectList as one
 * synthetic entry carrying its groupId; other groups put their members there one by one. After
 * each change the adapter redraws and reports the new count, so setOnCountClickListener must be
 * called before any checkbox can change.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.entity.FriendEntity;
import com.symelio.babyschool.entity.FriendGroupEntity;

import java.util.ArrayList;
import java.util.List;

public class ChoiceAdapter extends BaseExpandableListAdapter {
	Context context;
	List<FriendGroupEntity> list;
	/**
	 * Receives Constantss.count after every selection change; both checkbox listeners and
	 * addOrDeleteFriend call it without a null check.
	 */
	OnCountClickListener countClickListener;

	public ChoiceAdapter(Context context, List<FriendGroupEntity> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getFriendList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, final int childPosition) {
		// Ids are plain positions and hasStableIds returns false, so ids carry no meaning across
		// data changes.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no listener from an
		// earlier row is ever still attached.
		convertView = View.inflate(context, R.layout.item_choice_child, null);
		TextView childName_tv = (TextView) convertView.findViewById(R.id.childName_tv);
		childName_tv.setText(list.get(groupPosition).getFriendList().get(childPosition).getPersonName());
		CheckBox child_checkbox=(CheckBox) convertView.findViewById(R.id.child_checkbox);
		// The checked state is set before the listener is attached, so showing a saved state never
		// changes count or selectList.
		child_checkbox.setChecked(list.get(groupPosition).getFriendList().get(childPosition).isIs_choice());
		System.out.println();
		child_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				FriendGroupEntity fge = list.get(groupPosition);
				FriendEntity friendEntity=fge.getFriendList().get(childPosition);
				list.get(groupPosition).getFriendList().get(childPosition).setIs_choice(isChecked);
				// Groups whose is_temp is not "0" have their members listed one by one in
				// selectList, so only the member itself is added or removed.
				if(!(fge.getIs_temp().equals("0"))){
					if(isChecked){
						//add one item in count
						Constantss.count++;
						addseleteFriend(friendEntity,groupPosition);
					}else{
						Constantss.count--;
						deleteSeleteFriend(friendEntity);
						//取消所在组的选中
						fge.setIs_choice(false);
					}
				}else{
					// A checked group with is_temp "0" sits in selectList as one entry keyed by
					// its groupId. That entry is replaced by all of its members except this one,
					// and count drops by one in this branch.
					if(list.get(groupPosition).isIs_choice()){
						Constantss.count--;
						Constantss.selectList.addAll(list.get(groupPosition).getFriendList());
						Constantss.selectList.remove(friendEntity);
						fge.setIs_choice(false);
						deleteSeleteFriend(list.get(groupPosition).getGroupId());
					}else{
						if(isChecked){
							Constantss.count++;
							addseleteFriend(friendEntity,groupPosition);
						}else{
							Constantss.count--;
							deleteSeleteFriend(friendEntity);
							//取消所在组的选中
							fge.setIs_choice(false);
						}
					}
				}
				System.out.println("count  :"+Constantss.count);
				notifyDataSetChanged();
				// The list is redrawn first so the rows show the new flags, then the caller gets
				// the updated total.
				countClickListener.onClick(Constantss.count);
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getFriendList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		view = View.inflate(context, R.layout.item_choice_group, null);
		TextView groupName_tv = (TextView) view.findViewById(R.id.groupName_tv);
		groupName_tv.setText(list.get(groupPosition).getGroupName());
		CheckBox group_checkbox=(CheckBox) view.findViewById(R.id.group_checkbox);
		// An is_temp "2" group shows its checkbox but cannot be toggled by tapping; every other
		// group's checkbox is clickable.
		if(list.get(groupPosition).getIs_temp().equals("2")){
			group_checkbox.setVisibility(View.VISIBLE);
			group_checkbox.setClickable(false);
		}else{
			group_checkbox.setClickable(true);
			group_checkbox.setVisibility(View.VISIBLE);
		}
		// As with child rows, the state is applied before the listener so binding does not count
		// as a user change.
		group_checkbox.setChecked(list.get(groupPosition).isIs_choice());
		group_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				list.get(groupPosition).setIs_choice(isChecked);
				List<FriendEntity> friendEntities=list.get(groupPosition).getFriendList();
				// Only members whose state actually flips change the count. Example: a group of 5
				// with 2 already chosen adds 3 when checked, and removes 2 when unchecked from
				// that state.
				for(int i=0;i<friendEntities.size();i++){
					FriendEntity friendEntity=friendEntities.get(i);
					if(isChecked && !friendEntity.isIs_choice()){
						//add one item in count
						Constantss.count++;
					}else if(!isChecked && friendEntity.isIs_choice()){
						Constantss.count--;
					}
					friendEntity.setIs_choice(isChecked);
				}
				if(isChecked){
					addseleteGroup(list.get(groupPosition));
				}else{
					deleteSeleteGroup(list.get(groupPosition));
				}
				notifyDataSetChanged();
				countClickListener.onClick(Constantss.count);
			}
		});
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public interface OnCountClickListener {
		void onClick(int count);
	}

	public void setOnCountClickListener(OnCountClickListener countClickListener) {
		this.countClickListener = countClickListener;
	}

	public List<FriendGroupEntity> getList() {
		return list;
	}

	public void setList(List<FriendGroupEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Follows the same steps as a member checkbox change in an is_temp "0" group, but without
	 * looking at is_temp.
	 */
	public void addOrDeleteFriend(String accounnt,Boolean is_add,int groupPosition,int childPosition) {
		FriendEntity friendEntity = list.get(groupPosition).getFriendList().get(childPosition);
		//设置itembox状态
		list.get(groupPosition).getFriendList().get(childPosition).setIs_choice(is_add);
		//增加计数增加组和人员状态
		if (list.get(groupPosition).isIs_choice()) {// 这个组是被选中的
			Constantss.count--;
			Constantss.selectList.addAll(list.get(groupPosition).getFriendList());//把组下的所有人放到选中列表
			Constantss.selectList.remove(friendEntity);//删除选中列表中该人
			list.get(groupPosition).setIs_choice(false);//将组状态置为false 
			deleteSeleteFriend(list.get(groupPosition).getGroupId());
		} else {
			if (is_add) {// 选中
				Constantss.count++;
				addseleteFriend(friendEntity,groupPosition);
			} else {
				Constantss.count--;
				deleteSeleteFriend(friendEntity);
				//取消所在组的选中
				list.get(groupPosition).setIs_choice(false);
			}
		}
		System.out.println("count  :"+Constantss.count);
		notifyDataSetChanged();
		countClickListener.onClick(Constantss.count);
	}

	/**
	 * When this member completes its group, the whole group is selected; otherwise the member is
	 * added once, matched on personId.
	 */
	public void addseleteFriend(FriendEntity friendEntity,int group){
		Boolean is_all_choice=true;
		// Example: a group of 3 with this member and one other chosen leaves is_all_choice false;
		// once the third is chosen it stays true.
		for(int i=0;i<list.get(group).getFriendList().size();i++){
			if(!(list.get(group).getFriendList().get(i).isIs_choice())){
				is_all_choice=false;
				break;
			}
		}
		if (!is_all_choice) {
			boolean b = false;
			for (int i = 0; i < Constantss.selectList.size(); i++) {
				FriendEntity entity = Constantss.selectList.get(i);
				if(friendEntity.getPersonId().equals(entity.getPersonId())){
					b = true;
					break;
				}else{
					System.out.println(b+"相同不添加");
				}
			}
			if(!b){
				Constantss.selectList.add(friendEntity);
			}
		} else {//这个组全被选中了
			// addseleteGroup below strips every selectList entry matching a member id, including
			// the one just added, then adds the group back in its own form.
			list.get(group).setIs_choice(true);
			//将此人加入选中列表
			Constantss.selectList.add(friendEntity);
			//选中这个组以及该组包含的人
			addseleteGroup(list.get(group));
		}
	}

	/**
	 * Ids are compared only up to the first '@', so "12@a" and "12@b" both count as "12". An '@'
	 * at index 0 is kept, because the cut needs idx > 0.
	 */
	public void addseleteGroup(FriendGroupEntity friendGroupEntity){
		//通过比较id（去掉@之后的部分）识别两个对象是否相同
		//先去掉相同的，然后再把此组放入选择对象，否则有可能有相同对象存在
		List<FriendEntity> removeList=new ArrayList<FriendEntity>();
		for(int i=0;i<Constantss.selectList.size();i++){
			FriendEntity entity1 = Constantss.selectList.get(i);
			for(int j=0;j<friendGroupEntity.getFriendList().size();j++){
				String personId1=entity1.getPersonId();
				String personId2=friendGroupEntity.getFriendList().get(j).getPersonId();
    			int idx = personId1.indexOf("@");
    			if(idx>0){
	    			personId1 = personId1.substring(0, idx);
    			}
    			idx = personId2.indexOf("@");
    			if(idx>0){
    				personId2 = personId2.substring(0,idx);
    			}
    			if(personId1.equals(personId2)){
    				entity1.setIs_choice(false);
    				removeList.add(entity1);
    			}
    			entity1.setIs_choice(true);
			}
		}
		// Matches are collected first and removed afterwards, so the index loop never walks a list
		// it is shrinking.
		Constantss.selectList.removeAll(removeList);
		//将选中状态设置为true
		if(!(friendGroupEntity.getIs_temp().equals("0"))){
			//将这组人加入选中列表
			Constantss.selectList.addAll(friendGroupEntity.getFriendList());
			for(int i=0;i<friendGroupEntity.getFriendList().size();i++){
				friendGroupEntity.getFriendList().get(i).setIs_choice(true);
			}
		}else{
			//将此组加入选中列表
			FriendEntity addEntity=new FriendEntity();
			// This synthetic entry uses the groupId as its personId, which is how
			// deleteSeleteFriend(String) finds it again.
			addEntity.setPersonId(friendGroupEntity.getGroupId());
			addEntity.setIs_group(true);
			addEntity.setPersonName(friendGroupEntity.getGroupName());
			Constantss.selectList.add(addEntity);
		}
	}

	//删除一个联系人
	public void deleteSeleteFriend(FriendEntity friendEntity) {
		// Uses List.remove(Object), so only the first entry equal to the argument goes; nothing
		// happens if there is none.
		Constantss.selectList.remove(friendEntity);
	}

	//删除一个联系人
	public void deleteSeleteFriend(String personid) {
		// Removes only the first entry whose personId equals the given id; if none matches,
		// selectList is left unchanged.
		int deleteflag=-1;
		for (int i = 0; i < Constantss.selectList.size(); i++) {
			FriendEntity entity = Constantss.selectList.get(i);
			if(personid.equals(entity.getPersonId())){
				deleteflag=i;
				break;
			}
		}
		if(deleteflag!=-1){
			Constantss.selectList.remove(deleteflag);
		}
	}
	//删除一个组
	public void deleteSeleteGroup(FriendGroupEntity friendGroupEntity) {
		// Only is_temp "1" groups have their members removed one by one. Any other value,
		// including "0" and "2", is treated as a single group entry looked up by groupId.
		if(friendGroupEntity.getIs_temp().equals("1")){
			//将这些人移除选中列表
			Constantss.selectList.removeAll(friendGroupEntity.getFriendList());
			//设置这些人选框状态为未选中
			for(int i=0;i<friendGroupEntity.getFriendList().size();i++){
				friendGroupEntity.getFriendList().get(i).setIs_choice(false);
			}
		}else{
			//将此组移除选中列表
			friendGroupEntity.setIs_choice(false);
			deleteSeleteFriend(friendGroupEntity.getGroupId());
		}
	}
}
