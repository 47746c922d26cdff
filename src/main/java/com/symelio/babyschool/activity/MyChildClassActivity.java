/*
 * Shows the classes one family member belongs to, for the FamilyEntity passed in the "entity"
 * extra, and lets the user add or quit a class. onCreate hooks the shared list to the adapter and,
 * when an entity is present, initdata fills that list from XHDBizProxy.listChildClasses. Tapping
 * ok_layout opens AddClassActivity; tapping a row opens QuitActivity with both entities.
 * onActivityResult uses the two request codes to decide what happens next: a successful add
 * reloads the list, and a successful quit closes this screen.
 */
package com.symelio.babyschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.MyChildClassAdapter;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.entity.FamilyEntity;
import com.symelio.babyschool.entity.MyClassEntity;
import com.symelio.babyschool.viewcomponent.MyListView;

import java.util.ArrayList;
import java.util.List;

public class MyChildClassActivity  extends BaseActivity{
	/**
	 * Request codes that tell onActivityResult which child screen has returned.
	 */
	public final static int AddClassCode=101,QuitClassCode=102;

	@AbIocView(id=R.id.title_tv)TextView title_tv;
	@AbIocView(id=R.id.listView,itemClick="itemClick")MyListView listView;
	@AbIocView(id=R.id.scrollView)ScrollView scrollView;
	@AbIocView(id=R.id.null_tv)TextView null_tv;
	@AbIocView(click="OnClick", id=R.id.ok_layout)RelativeLayout ok_layout;
	@AbIocView(click="OnClick", id=R.id.back_iv)ImageView back_iv;
	@AbIocView(click="OnClick", id=R.id.right_iv1)ImageView add_iv;

	Context context;
	/**
	 * The adapter holds this same instance, so initdata clears and refills it in place rather than
	 * replacing it.
	 */
	List<MyClassEntity> list=new ArrayList<MyClassEntity>();
	MyChildClassAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myclass);
		context=this;
		adapter=new MyChildClassAdapter(context, list);
		View headView=View.inflate(context, R.layout.hb_layout, null);
		View footView=View.inflate(context, R.layout.hb_layout, null);
		add_iv.setVisibility(View.GONE);
		listView.setAdapter(adapter);
		entity=(FamilyEntity) getIntent().getSerializableExtra("entity");
		// Without an entity the title is left as it is and nothing is loaded, so the list stays
		// empty.
		if(entity!=null) {
			title_tv.setText(entity.getName()+"的班级");
			back_iv.setVisibility(View.VISIBLE);
			initdata();
		}
	}
	public void OnClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.ok_layout:
			intent=new Intent(context,AddClassActivity.class);
			intent.putExtra("entity", entity);
			startActivityForResult(intent, AddClassCode);
			break;
		default:
			break;
		}
	}
	
	public void itemClick(AdapterView<?> parent, View view,int position, long id) {
		// Positions at or past the list size are ignored, so only real class rows open
		// QuitActivity.
		if(position<list.size()) {
			Intent intent=new Intent(context,QuitActivity.class);
			intent.putExtra("myClassEntity", list.get(position));
			intent.putExtra("familyEntity", entity);
			startActivityForResult(intent, QuitClassCode);
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as leaving with the back key, leaves the current
		// list unchanged.
		if(resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
			case AddClassCode:
				if(entity!=null) {
					initdata();
				}
				break;
			case QuitClassCode:
				// After a class is quit this screen closes rather than reloading.
				finish();
				break;
			default:
				break;
			}
		}
		
	}
	/**
	 * The entity can be null; initdata is reached only after a null check, because it calls
	 * entity.getId().
	 */
	FamilyEntity entity;

	private void initdata() {
		
		try {
			list.clear();
			VOList lst=XHDBizProxy.listChildClasses(entity.getId());
	        if(lst!=null){
	            for(int i=0;i<lst.count();i++){
	            	CommonVO vo = lst.get(i);
	            	// This local variable hides the field, so inside the loop "entity" means the
	            	// new class item, not the family member.
	            	MyClassEntity entity=new MyClassEntity();
	            	entity.setId(vo.getString("CLZID"));
	            	entity.setName(vo.getString("TITLE"));
	            	// Num holds SCHID on this screen, while MyClassActivity stores JOINCODE in the
	            	// same field.
	            	entity.setNum(vo.getString("SCHID"));
	            	list.add(entity);
	            	System.out.println("TITLE"+vo.getString("TITLE"));
	            }
	        }
			
		} catch (Exception e) {
			// Items added before the failure stay in the list and are passed to the adapter, but
			// the visibility switch below is skipped.
			System.out.println(e);
			Toast.makeText(context, "班级加载失败", Toast.LENGTH_SHORT).show();
			adapter.setList(list);
			return;
		}
		// An empty result hides the scroll view and shows null_tv in its place.
		if(list.size()>0) {
			scrollView.setVisibility(View.VISIBLE);
			null_tv.setVisibility(View.GONE);
		}else {
			scrollView.setVisibility(View.GONE);
			null_tv.setVisibility(View.VISIBLE);
		}

		adapter.setList(list);
		}

}
