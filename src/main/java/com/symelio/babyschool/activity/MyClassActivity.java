/*
 * Lists the classes the current user manages, reusing the activity_myclass layout with the add
 * button and ok_layout hidden and a footer row added. initData fills the list shared with
 * ClassAdapter from XHDBizProxy.listMyClasses. Tapping a row opens ClassSetActivity for that
 * class, and the list is reloaded when that screen returns, whatever its result.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.ClassAdapter;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.entity.MyClassEntity;

import java.util.ArrayList;
import java.util.List;

public class MyClassActivity extends BaseActivity {

	@AbIocView(id=R.id.title_tv)TextView title_tv;
	@AbIocView(id=R.id.listView,itemClick="itemClick")ListView listView;
	@AbIocView(id=R.id.bt3,click="OnClick")Button add_btn;
	@AbIocView(click="OnClick", id=R.id.back_iv)ImageView back_iv;
	@AbIocView(click="OnClick", id=R.id.ok_layout)RelativeLayout ok_layout;
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myclass);
		context=this;
		title_tv.setText("我管理的班级");
		back_iv.setVisibility(View.VISIBLE);
		adapter=new ClassAdapter(context, list);
		View headView=View.inflate(context, R.layout.hb_layout, null);
		View footView=View.inflate(context, R.layout.layout_myclass_foot, null);
		// The footer is added before setAdapter, which ListView requires on older platform
		// versions.
		listView.addFooterView(footView);
		listView.setAdapter(adapter);
		add_btn.setVisibility(View.GONE);
		ok_layout.setVisibility(View.GONE);
		initData();
	}
	/**
	 * The adapter holds this same instance, and initData refills it in place.
	 */
	List<MyClassEntity> list=new ArrayList<MyClassEntity>();
	ClassAdapter adapter;
	/**
	 * There is no try/catch here, so any exception from listMyClasses reaches onCreate or
	 * onActivityResult.
	 */
	private void initData() {
		list.clear();
		VOList lst=XHDBizProxy.listMyClasses();
        if(lst!=null){
            for(int i=0;i<lst.count();i++){
            	CommonVO vo = lst.get(i);
            	MyClassEntity entity=new MyClassEntity();
            	entity.setId(vo.getString("CLZID"));
            	entity.setName(vo.getString("TITLE"));
            	// Num holds JOINCODE on this screen, while MyChildClassActivity stores SCHID in
            	// it.
            	entity.setNum(vo.getString("JOINCODE"));
            	entity.setJOINMODE(vo.getString("JOINMODE"));
            	entity.setSTUS(vo.getString("STUS"));
            	list.add(entity);
            	System.out.println("TITLE"+vo.getString("TITLE"));
            }
        }
      adapter.setList(list);
	}
	public void itemClick(AdapterView<?> parent, View view,int position, long id) {
		// The footer sits at position list.size(), so with three classes a tap on position 3 is
		// ignored instead of reading past the list.
		if(position<list.size()) {
			Intent intent=new Intent(context,ClassSetActivity.class);
			intent.putExtra("entity", list.get(position));
			startActivityForResult(intent, 1);
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list reloads for every request and result code, including a cancelled return.
		initData();
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void OnClick(View v) throws Exception {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		default:
			break;
		}
		}

}
