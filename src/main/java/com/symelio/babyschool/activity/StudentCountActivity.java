/*
 * Edits the actual student count of a class. The intent supplies the current count and the class
 * entity, and the check button is enabled only while the field is non-empty. On confirmation the
 * parsed number is sent with setClassStudents. When the reply reports success (retVal 1), the
 * count is returned with RESULT_OK in a count extra and the screen closes.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.entity.MyClassEntity;

/*
 * 设置班级实际学生数
 */
public class StudentCountActivity extends BaseActivity {

	@AbIocView(id = R.id.title_tv)
	TextView title_tv;
	@AbIocView(click = "OnClick", id = R.id.right_iv1)
	TextView ok_iv;
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	ImageView back_iv;
	@AbIocView(id = R.id.et)
	EditText et;
	String count;
	MyClassEntity entity;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studentcount);
		title_tv.setText("设置班级实际学生数");
		count = getIntent().getStringExtra("count");
		if (count != null) {
			et.setText(count);
			// Places the cursor after the prefilled number.
			et.setSelection(count.length());
		}
		context = this;
		entity = (MyClassEntity) getIntent().getSerializableExtra("entity");
		ok_iv.setVisibility(View.VISIBLE);
		ok_iv.setBackgroundResource(R.drawable.rightu);
		ok_iv.setTextColor(getResources().getColor(R.color.right_c_u));
		// Disabled at start even when a count was prefilled, since setText ran before the watcher
		// was attached; the button becomes clickable only after the first edit.
		ok_iv.setClickable(false);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = et.getText().toString();
				if (!"".equals(str)) {
					ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
					ok_iv.setTextColor(getResources().getColor(R.color.right_c));
					ok_iv.setClickable(true);
				} else {
					ok_iv.setBackgroundResource(R.drawable.rightu);
					ok_iv.setTextColor(getResources().getColor(
							R.color.right_c_u));
					ok_iv.setClickable(false);
				}
			}
		});
	}

	public void OnClick(View v) throws Exception {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.right_iv1:
			// Integer.parseInt throws on text that is not an integer or is outside int range, e.g.
			// "12a" or "3000000000"; the catch then ends the click, so nothing is sent and the
			// screen stays open.
			try {
				XHDBizProxy.setClassStudents(context, entity.getId(),
						Integer.parseInt(et.getText().toString()),
						new AfterInvoker() {

							@Override
							protected void afterInvoker(int retVal, Object ret) {
								if (retVal == 1) {
									Intent intent = new Intent();
									// The raw field text is returned, not the parsed value, so
									// "007" comes back as "007".
									intent.putExtra("count", et.getText()
											.toString());
									setResult(RESULT_OK, intent);
									finish();
								}
							}
						});
			} catch (Exception e) {

			}
			break;
		default:
			break;
		}
	}

}
