/*
 * Shows the settings of a class passed as the "entity" extra: its join mode, student count and
 * name. From here the user can open the attendance, photo, student-count and web-management
 * screens. Join mode is changed through JoinClassTypeMenuDialog, and the group open/closed state
 * through the seek_iv switch. Each server call in XHDBizProxy reports back through an
 * AfterInvoker, which updates the views. seek_iv stays invisible until the first status check
 * returns, so it cannot be toggled before is_ka is known.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.app.Macro;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dialog.JoinClassTypeMenuDialog;
import com.symelio.babyschool.entity.MyClassEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassSetActivity extends BaseActivity{
	@AbIocView(click="OnClick",id=R.id.back_iv)
	ImageView back_iv;
	
	@AbIocView(click="OnClick",id=R.id.bj_layour)
	RelativeLayout bj_layout;
	@AbIocView(click="OnClick",id=R.id.photo_layout)
	RelativeLayout photo_layout;
	@AbIocView(click="OnClick",id=R.id.join_layour)
	RelativeLayout join_layout;
	@AbIocView(click="OnClick",id=R.id.stucou_layour)
	RelativeLayout stucou_layout;
	@AbIocView(click="OnClick",id=R.id.gllayour)
	RelativeLayout gllayour;
	
	@AbIocView(click="OnClick",id=R.id.seek_iv)
	ImageView seek_iv;
	@AbIocView(id=R.id.join_tv2)
	TextView join_tv;
	@AbIocView(id=R.id.stucou_tv2)
	TextView stucou_tv;
	@AbIocView(id=R.id.title_tv)
	TextView title_tv;
	@AbIocView(id=R.id.photo_tv)
	TextView photo_tv;
	@AbIocView(id=R.id.right_iv1)
	ImageView add_iv;
	Context context;
	/**
	 * True when the status check returned anything other than "0"; setoc maps it to the open or
	 * close icon.
	 */
	Boolean is_ka = false;
	JoinClassTypeMenuDialog dialog;
	MyClassEntity entity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classset);
		context = this;
		seek_iv.setVisibility(View.INVISIBLE);
		photo_layout.setVisibility(View.VISIBLE);
		add_iv.setVisibility(View.GONE);
		entity = (MyClassEntity) getIntent().getSerializableExtra("entity");
		// Maps join mode "0", "1" and "99" to labels; any other value leaves the layout's default
		// text.
		if(entity!=null){
			String joinMode = entity.getJOINMODE();
			if("0".equals(joinMode)){
				join_tv.setText("不需要审核");
			}else if("1".equals(joinMode)){
				join_tv.setText("需要审核");
			}else if("99".equals(joinMode)){
				join_tv.setText("禁止加入");
			}
			
			stucou_tv.setText(entity.getSTUS());
			title_tv.setText(entity.getName());
		}
		back_iv.setVisibility(View.VISIBLE);
		dialog = new JoinClassTypeMenuDialog(context);
		// Maps dialog item 1 to mode 0, item 2 to mode 1, and any other item to 99.
		dialog.setOnDialogClickListener(new JoinClassTypeMenuDialog.OnDialogClickListener() {
			
			@Override
			public void onClick(String content, int postion) {
				if(postion == 1){
					setClassJoinMode(0);
				}else if(postion ==2 ){
					setClassJoinMode(1);
				}else {
					setClassJoinMode(99);
				}
			}
		});
        // If entity is null, the NullPointerException from getId is caught here and seek_iv stays
        // hidden.
        try {
			XHDBizProxy.checkClassQunClosed(context, entity.getId(), new AfterInvoker() {
				
				@Override
				protected void afterInvoker(int retVal, Object ret) {
					try {
						JSONObject obj = new JSONObject(ret.toString());
						// A retval string of "0" means the group is closed; any other value,
						// including a missing one, counts as open.
						if("0".equals(obj.optString("retval"))){
							is_ka = false;
						}else{
							is_ka = true;
						}
						setoc(is_ka);
						seek_iv.setVisibility(View.VISIBLE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The label changes only when retVal is 1, so a failed request leaves the old mode shown.
	 */
	private void setClassJoinMode(final int joinMode) {
		try {
		XHDBizProxy.setClassJoinMode(context, entity.getId(), joinMode, new AfterInvoker() {
			
			@Override
			protected void afterInvoker(int retVal, Object ret) {
				if(retVal ==1 ){
					if(joinMode == 0){
						join_tv.setText("不需要审核");
					}else if(joinMode == 1){
						join_tv.setText("需要审核");
					}else{
						join_tv.setText("禁止加入");
					}
					return;
				}
			}
		});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void OnClick(View v){
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			
			break;
		case R.id.gllayour:
			Intent intent22 = new Intent(context, WebActivity.class);
			// Builds the management page address from the server base plus the class id as clzid.
			intent22.putExtra("url", Macro.getXYServerUrl()+"/wxy/clzmanage?clzid="+entity.getId());
			startActivity(intent22);
			break;
		case R.id.bj_layour:
			Intent intent = new Intent(context, KaoqinActivity.class);
			intent.putExtra("entity", entity);
			startActivity(intent);
			break;
		case R.id.photo_layout:
			Intent intent11 = new Intent(context, ClassPhotoActivity.class);
			intent11.putExtra("entity", entity);
			startActivity(intent11);
			break;
		case R.id.join_layour:
			dialog.show(0);
			break;
		case R.id.stucou_layour:
			Intent intent1 = new Intent(context,StudentCountActivity.class);
			intent1.putExtra("count", stucou_tv.getText().toString());
			intent1.putExtra("entity", entity);
			// Request code 1; the count sent back is read in onActivityResult.
			startActivityForResult(intent1, 1);
			break;
		case R.id.seek_iv:
			
			// Flips first so the request sends the new value. The callback flips it back if the
			// request fails.
			is_ka = !is_ka;
			setClassQunStatus( );
			break;
		default:
			break;
		}
	}
	private void setClassQunStatus( ) {
		try {
		XHDBizProxy.setClassQunStatus(context, entity.getId(), is_ka, new AfterInvoker() {
			
			@Override
			protected void afterInvoker(int retVal, Object ret) {
				//失败时恢复原状态
				if(retVal == 0 ){
					// The icon never changed before the request, so reverting the flag alone
					// restores the old state; any nonzero retVal applies the new icon.
					is_ka = !is_ka;
				}else{
					setoc(is_ka);
				}
			}
		});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setoc(boolean is) {
		if(is){
			seek_iv.setImageResource(R.drawable.open);
		}else{
			seek_iv.setImageResource(R.drawable.close);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Updates the count from any returned intent carrying "count", whatever the request or
		// result code.
		if(data !=null && data.getStringExtra("count")!=null){
			stucou_tv.setText(data.getStringExtra("count"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
