/*
 * Shows the child's name and class from the extras. 退出班级 opens a confirmation dialog. Confirming
 * calls XHDBizProxy.outClass with the child's id and the class's id. When the callback reports
 * retVal 1, the screen finishes with RESULT_OK so the caller can refresh. Any other result leaves
 * the screen open.
 */
package com.symelio.babyschool.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dialog.NiftyDialogBuilder1;
import com.symelio.babyschool.entity.FamilyEntity;
import com.symelio.babyschool.entity.MyClassEntity;

/**
 * One class of a child (extras "myClassEntity" and "familyEntity" from MyChildClassActivity).
 * 退出班级 takes the child out of the class after confirmation and returns RESULT_OK.
 */
public class QuitActivity extends BaseActivity {

	@AbIocView(id = R.id.title_tv)
	TextView title_tv;
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	ImageView back_iv;
	@AbIocView(id = R.id.name_tv)
	TextView name_tv;
	@AbIocView(id = R.id.class_tv)
	TextView class_tv;
	@AbIocView(click = "OnClick", id = R.id.quit)
	Button quit;

	Context context;
	MyClassEntity myClassEntity;
	FamilyEntity familyEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quit_class_activity);
		context = this;
		// Both extras are required; they are used right away below and again in the dialog.
		myClassEntity = (MyClassEntity) getIntent().getSerializableExtra("myClassEntity");
		familyEntity = (FamilyEntity) getIntent().getSerializableExtra("familyEntity");
		title_tv.setText("班级");
		back_iv.setVisibility(View.VISIBLE);
		name_tv.setText(familyEntity.getName());
		class_tv.setText(myClassEntity.getName());
	}

	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.quit:
			showQuitDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 取消 sits on the positive button and 确定 on the negative one, as in MyFamilyActivity.
	 */
	private void showQuitDialog() {
		final NiftyDialogBuilder1 dialogBuilder = NiftyDialogBuilder1.getInstance(context);
		dialogBuilder
				.setTitle("退出班级")
				.setMessage("您确定要让" + familyEntity.getName() + "退出" + myClassEntity.getName() + "吗？")
				.setPositiveButtonText("取消")
				.setNegativeButtonText("确定")
				.setPositiveButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The positive button, labelled 取消, only closes the dialog.
						dialogBuilder.dismiss();
					}
				})
				.setNegativeButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog closes before the request starts, so a slow reply leaves
						// nothing to tap twice.
						dialogBuilder.dismiss();
						try {
							// The result comes later through AfterInvoker; an exception when
							// starting the call is printed and the screen stays.
							XHDBizProxy.outClass(context, familyEntity.getId(), myClassEntity.getId(),
									new AfterInvoker() {
										@Override
										protected void afterInvoker(int retVal, Object ret) {
											// Only 1 counts as success; other values change
											// nothing here.
											if (retVal == 1) {
												setResult(Activity.RESULT_OK);
												finish();
											}
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.show();
	}
}
