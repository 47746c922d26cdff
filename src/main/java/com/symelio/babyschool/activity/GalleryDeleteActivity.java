/*
 * Lets the user page through a list of image paths and delete some of them, then hands the edited
 * list back to the caller. The list and starting index come from the "list" and "pos" intent
 * extras. The gallery's selection keeps pos and the "n/total" title in step, and a tap toggles the
 * header bar. Both the back key and the back button return RESULT_OK with the current list under
 * "list".
 */
package com.symelio.babyschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.GalleryDeleteAdapter;
import com.symelio.babyschool.viewcomponent.MySelfGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览及删除界面
 */
public class GalleryDeleteActivity extends BaseActivity {
	
	@AbIocView(id = R.id.gallery)
	MySelfGallery gallery;
	GalleryDeleteAdapter adapter;
	Context context;
	/**
	 * The same list object is edited by delete and returned as the result.
	 */
	List<String> list;
	/**
	 * Zero-based index of the selected image; it is updated by the selection listener.
	 */
	int pos;
	@AbIocView(id = R.id.headview_layout)
	RelativeLayout headview_layout;
	
	@AbIocView(id = R.id.title)
	TextView title_tv;
	
	/**
	 * click = "OnClick" binds the button by method name, so the handler method must keep that
	 * exact name.
	 */
	@AbIocView(click = "OnClick",id = R.id.back_btn)
	Button back_btn;
	
	@AbIocView(click = "OnClick",id = R.id.delete_btn)
	Button delete_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallerydelete);
		context=this;
		// getStringArrayListExtra returns an ArrayList, which is why the later casts to ArrayList
		// hold.
		list=getIntent().getStringArrayListExtra("list");
		pos=getIntent().getIntExtra("pos", 0);
		adapter=new GalleryDeleteAdapter(context, list);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (headview_layout.getVisibility()==View.VISIBLE) {
					headview_layout.setVisibility(View.GONE);
				}else {
					headview_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				pos=position;
				initTitle();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		// Selecting the item triggers onItemSelected, which sets up the title.
		gallery.setSelection(pos, false);
	}
	private void initTitle(){
		// For pos 2 in a list of 5 this shows "3/5".
		title_tv.setText((pos+1)+"/"+list.size());
	}
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK
	                && event.getRepeatCount() == 0) {
	        	Intent intent=new Intent();
	        	setResult(Activity.RESULT_OK, intent);
	        	intent.putStringArrayListExtra("list", (ArrayList<String>) list);
	            finish();
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	  //按钮事件处理
	    public void OnClick(View v) {
	        int id = v.getId();
	        Intent intent=new Intent();
	        switch (id) {

	            case R.id.back_btn:
	            	setResult(Activity.RESULT_OK, intent);
	            	intent.putStringArrayListExtra("list", (ArrayList<String>) list);
	                finish();
	                break;
	            case R.id.delete_btn:
	            	// This removes the item the gallery currently has selected, not the stored
	            	// pos.
	            	list.remove(gallery.getSelectedItemPosition());
	            	// When the last image has been deleted, the empty list is returned and the
	            	// screen closes.
	            	if (list.size()==0) {
	            		setResult(Activity.RESULT_OK, intent);
		            	intent.putStringArrayListExtra("list", (ArrayList<String>) list);
		                finish();
					}
	            	adapter.setList(list);
	            	initTitle();
	                break;
	            default:
	                break;
	        }
	    }
}
