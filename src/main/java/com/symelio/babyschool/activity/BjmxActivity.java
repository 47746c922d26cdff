/*
 * Lets the user edit the sick-leave details of one student passed in through the launching Intent.
 * The screen offers a multi-select list of options from XHDBizProxy.listBjZZS and two
 * single-choice fields, each picked through a BJChoiceDialog. initData fills all three lists and
 * seeds defaults into the StudentEntity. The adapter and dialog listeners then write each change
 * straight back into that entity, and Back returns it as the activity result. The adapter must
 * exist before initData runs, and the dialogs are built after it so they open on the stored
 * choices.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.BjmxAdapter;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.dialog.BJChoiceDialog;
import com.symelio.babyschool.entity.BjmxEntity;
import com.symelio.babyschool.entity.StudentEntity;
import com.symelio.babyschool.viewcomponent.MyListView;

import java.util.ArrayList;
import java.util.List;

public class BjmxActivity extends BaseActivity{
	Context context;
	//顶部标题
	@AbIocView(id=R.id.title_tv)
	TextView title_tv;
	@AbIocView(click = "OnClick", id = R.id.right_iv1)
	TextView ok_iv;
	//返回
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	ImageView back_iv;
	@AbIocView(id=R.id.listView)
	MyListView listView;
	/**
	 * Rows of the multi-select list; a row's is flag holds "1" when it is selected, and "0", empty
	 * or null when it is not.
	 */
	List<BjmxEntity> list = new ArrayList<BjmxEntity>();
	BjmxAdapter adapter;
	@AbIocView(click = "OnClick", id = R.id.jz_layout)
	RelativeLayout jz_layout;
	@AbIocView(id=R.id.jz_tv)
	TextView jz_tv;
	@AbIocView(click = "OnClick", id = R.id.jb_layout)
	RelativeLayout jb_layout;
	@AbIocView(id=R.id.jb_tv)
	TextView jb_tv;
	
	List<String> zzList;
	List<BjmxEntity> jzList = new ArrayList<BjmxEntity>();
	List<BjmxEntity> jbList = new ArrayList<BjmxEntity>();
	/**
	 * Index of the current choice in jzList; it stays 0 unless initData finds the stored id.
	 */
	int jzpos = 0;
	BJChoiceDialog jzDialog;
	int jbpos = 0;
	BJChoiceDialog jbDialog;
	int pos;
	StudentEntity entity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bjmx);
		context = this;
		// The entity must be present in the Intent; zzList is read from it once here, and initData
		// uses it to decide the default selection.
		entity = (StudentEntity) getIntent().getSerializableExtra("entity");
		zzList = entity.getZzlist();
		pos = getIntent().getIntExtra("pos", 0);
		title_tv.setText("病假设置" + "   "+ entity.getName());
		ok_iv.setText("提交");
		ok_iv.setVisibility(View.GONE);
		back_iv.setVisibility(View.VISIBLE);
		adapter = new BjmxAdapter(context, list);
		listView.setAdapter(adapter);
		adapter.setOnChoiceClickListener(new BjmxAdapter.OnChoiceClickListener() {
			@Override
			public void onClick(int position) {
				// Toggles one row: a null, empty or "0" flag becomes "1" and the row's id is
				// appended to the entity's list, while "1" becomes "0" and that id is removed from
				// it.
				if(list.get(position).getIs()==null || "".equals(list.get(position).getIs())){
					list.get(position).setIs("1");
					entity.getZzlist().add(list.get(position).getId());
				}else{
					if("0".equals(list.get(position).getIs())){
						list.get(position).setIs("1");
						entity.getZzlist().add(list.get(position).getId());
					}else if("1".equals(list.get(position).getIs())){
						list.get(position).setIs("0");
						entity.getZzlist().remove(list.get(position).getId());
					}
				}
				adapter.setList(list);
			}
		});
		initData();
		// Built after initData, so jzpos and jbpos already point at the stored choices.
		jzDialog = new BJChoiceDialog(context, jzList , jzpos);
		jbDialog = new BJChoiceDialog(context, jbList , jbpos);
		jzDialog.setOnDialogClickListener(new BJChoiceDialog.OnDialogClickListener() {
			@Override
			public void onClick(int position) {
				// Keeps the index for the next show call and stores the chosen id on the entity.
				jzpos = position;
				jz_tv.setText(jzList.get(position).getName());
				entity.setJzqkid(jzList.get(position).getId());
			}
		});
		jbDialog.setOnDialogClickListener(new BJChoiceDialog.OnDialogClickListener() {
			@Override
			public void onClick(int position) {
				jbpos = position;
				jb_tv.setText(jbList.get(position).getName());
				entity.setJblxid(jbList.get(position).getId());
			}
		});
	}
	
	
	/**
	 * Loads the three option lists from XHDBizProxy in turn and reconciles each with the ids
	 * already held by the entity.
	 */
	private void initData(){
		VOList lst = XHDBizProxy.listBjZZS();
		list.clear();
		for(int i=0;i<lst.count();i++){
			CommonVO vo = lst.get(i);
			BjmxEntity bjmxEntity = new BjmxEntity();
			bjmxEntity.setId(vo.getString("id"));
			bjmxEntity.setName(vo.getString("title"));
			// With no stored selections, the first option becomes selected and its id is added to
			// the entity, so a fresh entry starts with one item chosen; otherwise a row is
			// selected only if its id is already in zzList.
			if(zzList.size() == 0){
				if(i==0){
					bjmxEntity.setIs("1");
					entity.getZzlist().add(vo.getString("id"));
				}
			}else{
				if(zzList.contains(vo.getString("id"))){
					bjmxEntity.setIs("1");
				}
			}
			list.add(bjmxEntity);
		}
		adapter.setList(list);
		VOList lst2 = XHDBizProxy.listBjJYQKS();
		jzList.clear();
		for(int i=0;i<lst2.count();i++){
			CommonVO vo = lst2.get(i);
			BjmxEntity bjmxEntity = new BjmxEntity();
			bjmxEntity.setId(vo.getString("id"));
			bjmxEntity.setName(vo.getString("title"));
			bjmxEntity.setIs("0");
			jzList.add(bjmxEntity);
			// An empty stored id takes the first option as the default and shows its title; any
			// other id is matched against each option, and a match sets jzpos and the label. With
			// options A, B, C and stored id B, jzpos ends at 1.
			if("".equals(entity.getJzqkid())){
				if(i==0){
					entity.setJzqkid(vo.getString("id"));
					jz_tv.setText(vo.getString("title"));
				}
			}else{
				if(entity.getJzqkid().equals(vo.getString("id"))){
					jzpos = i;
					jz_tv.setText(vo.getString("title"));
				}
			}
		}
		VOList lst3 = XHDBizProxy.listBjJBLXS();
		jbList.clear();
		for(int i=0;i<lst3.count();i++){
			CommonVO vo = lst3.get(i);
			BjmxEntity bjmxEntity = new BjmxEntity();
			bjmxEntity.setId(vo.getString("id"));
			bjmxEntity.setName(vo.getString("title"));
			bjmxEntity.setIs("0");
			jbList.add(bjmxEntity);
			// Same default-or-match rule as above, applied to jbList and jbpos.
			if("".equals(entity.getJblxid())){
				if(i==0){
					entity.setJblxid(vo.getString("id"));
					jb_tv.setText(vo.getString("title"));
				}
			}else{
				if(entity.getJblxid().equals(vo.getString("id"))){
					jbpos = i;
					jb_tv.setText(vo.getString("title"));
				}
			}
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		// Only the first press of Back goes through Back(), so the edited entity is returned;
		// other keys and repeated events fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
			Back();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	public void OnClick(View v) {
		switch (v.getId()) {
			case R.id.back_iv:
				Back();
				break;
			case R.id.jz_layout :
				jzDialog.show(jzpos, "就诊情况", jzList);
				break;
			case R.id.jb_layout :
				jbDialog.show(jbpos, "疾病类型", jbList);
				break;
			default:
				break;			
		}
	}

	/**
	 * Returns RESULT_OK with the edited entity under bjentity and the pos received at launch. The
	 * extras go onto the same Intent object already given to setResult, before finish delivers it.
	 */
	private void Back(){
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		intent.putExtra("bjentity", entity);
		intent.putExtra("pos", pos);
		finish();
	}
}
