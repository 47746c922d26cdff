/*
 * Lets the user write a text entry with up to nine attached image paths and returns both to the
 * calling activity as a result. The images list is shared with AddImaGridViewAdapter and drives
 * the grid. Tapping the trailing add cell opens AlbumActivity, and tapping an image opens
 * GalleryDeleteActivity, whose returned list replaces the current one. Album picks arrive through
 * Bimp.tempSelectBitmap, which onResume drains into images, while an OK result from the album
 * launches the camera. changeOkBg runs after every text or image change, so the confirm button is
 * clickable only when something has been entered.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.AddImaGridViewAdapter;
import com.symelio.babyschool.entity.GrowUpEntity;
import com.symelio.babyschool.entity.ImageItem;
import com.symelio.babyschool.util.Bimp;
import com.symelio.babyschool.util.DeviceInfo;
import com.symelio.babyschool.util.PublicWay;
import com.symelio.babyschool.viewcomponent.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class WriteActivity extends BaseActivity{

	@AbIocView(id=R.id.title_tv)
	TextView title_tv;
	@AbIocView(id=R.id.back_iv,click="OnClick")
	ImageView back_iv;
	@AbIocView(id=R.id.right_tv,click="OnClick")
	TextView ok_iv;
	@AbIocView(id=R.id.et)
	EditText et;
	@AbIocView(id=R.id.gridView,itemClick="itemClick")
	MyGridView gridView;
	 /**
	  * Holds the file paths of attached images, and the adapter receives this same list. A
	  * DeleteCode result replaces the reference, so any reassignment must be followed by
	  * adapter.setList.
	  */
	 List<String> images=new ArrayList<String>();
	 Context  context;
	AddImaGridViewAdapter adapter; 
	public final static int AddImaCode = 101;
	public final static int DeleteCode = 103;
	public final static int REQUEST_CODE_CAPTURE = 102;
	/**
	 * Suffix for camera output files, incremented after each successful capture so every photo
	 * gets its own temp_photoN.jpg rather than overwriting the previous one.
	 */
	int takePhotoCount=0;
	String imageTemplePath;
	GrowUpEntity entity;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write);
		context=this;
		title_tv.setText("写一段话");
		back_iv.setVisibility(View.VISIBLE);
		ok_iv.setVisibility(View.VISIBLE);
		changeOkBg();
	 	adapter = new AddImaGridViewAdapter(context, images);
		adapter.setOnChoiceClickListener(new AddImaGridViewAdapter.OnChoiceClickListener() {

			@Override
			public void onClick(int position) {
		         // A position equal to the image count is the add cell, which the adapter appends
		         // after the last image.
		         if(position==images.size()) {
			    		toChoiceImage();
		        }else{
		        	Intent intent=new Intent(context,GalleryDeleteActivity.class);
		        	intent.putStringArrayListExtra("list", (ArrayList<String>)images);
		        	intent.putExtra("pos", position);
		        	startActivityForResult(intent, DeleteCode);
		        }
			}
		});
		gridView.setAdapter(adapter);
		// A "type" extra of "image" opens the picker as soon as the screen is created.
		if(getIntent().getStringExtra("type") != null && "image".equals(getIntent().getStringExtra("type"))){
			toChoiceImage();
		}
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence text,int s, int start, int after) {
			}
			@Override
			public void afterTextChanged(Editable text) {
				changeOkBg();
			}
		});
		
	}


	private void changeOkBg() {
		// The button is disabled only when the text is empty and no image is attached; either one
		// alone is enough to enable confirming.
		if("".equals(et.getText().toString()) && images.size()<=0){
			ok_iv.setBackgroundResource(R.drawable.rightu);
			ok_iv.setTextColor(getResources().getColor(R.color.right_c_u));
			ok_iv.setClickable(false);
		}else{
			ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
			ok_iv.setTextColor(getResources().getColor(R.color.right_c));
			ok_iv.setClickable(true);
		}
	}

	public void OnClick(View vId) throws Exception {
		switch (vId.getId()) {
		case R.id.back_iv: {
			finish();
		}
		break;
		case R.id.right_tv: {
			Intent intent=new Intent();
			intent.putStringArrayListExtra("list", (ArrayList<String>) images);
			intent.putExtra("text", et.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
		break;
		default:
			break;
		}
	}
	 

	@Override
	protected void onResume() {
		System.out.println("onActivityResult  onResume");
		ArrayList<ImageItem> temp = new ArrayList<ImageItem>();
		// Album selections are handed over through the static Bimp.tempSelectBitmap list. It is
		// copied and then cleared here, so the same picks are not appended again on a later
		// resume.
		if (Bimp.tempSelectBitmap.size() != 0) {
			temp.addAll(Bimp.tempSelectBitmap);
			Bimp.tempSelectBitmap.clear();
			for (int i = 0; i < temp.size(); i++) {
				images.add(temp.get(i).getImagePath());
			}
			adapter.setList(images);
		}
		// Restores the album's selection limit to the full nine after toChoiceImage lowered it.
		PublicWay.num = 9;
		changeOkBg();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		images.clear();
		super.onDestroy();
	}

	private void toChoiceImage() {
		// Tells the album how many more images it may select. For example, with 3 images attached
		// PublicWay.num becomes 6, which keeps the total at nine.
		PublicWay.num=9-images.size();
		Intent intent=new Intent(context, AlbumActivity.class);
		startActivityForResult(intent, AddImaCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
		switch (requestCode) {
 
		case AddImaCode:{
 			 callCaptrueMethod();
 		}
		break;
		case REQUEST_CODE_CAPTURE:{
			images.add(imageTemplePath);
			adapter.setList(images);
		 	takePhotoCount++;
		} break;
		case DeleteCode:{
			// The delete screen returns the whole remaining list, and that list replaces images
			// instead of being merged into it.
			images =data.getStringArrayListExtra("list");
			adapter.setList(images);
		}break;
		default:
			break;
		}
	  }
	}

    public void callCaptrueMethod() {
		imageTemplePath=null;
	       if(DeviceInfo.getSDPath()!=null){
	    		imageTemplePath=DeviceInfo.getSDPath()+"/temp_photo"+takePhotoCount+".jpg";
		       }
		if(DeviceInfo.getSDStatus(this)){
			Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			mIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.parse("file://"+imageTemplePath ));
			startActivityForResult(mIntent, REQUEST_CODE_CAPTURE);
		}
	}
	
}
