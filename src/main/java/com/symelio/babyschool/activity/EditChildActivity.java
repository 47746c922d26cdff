/*
 * Edits an existing child's name, sex, birthday and relationship, with the child id and name taken
 * from intent extras. A single `TextWatcher` on the four fields enables `right_iv1` only while all
 * of them are non-empty. Two `ChoiceDialog` instances write the picked sex or relationship into
 * their text views, and a wheel date picker fills `time_tv`. On submit the sex text becomes a
 * numeric code and a placeholder birthday becomes an empty string. Both go to
 * `XHDBizProxy.addChild`, and a callback value of 0 or 1 ends the screen with `RESULT_OK`.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.wheel.AbWheelUtil;
import com.ab.view.wheel.AbWheelView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dialog.ChoiceDialog;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditChildActivity extends BaseActivity {

	@AbIocView(id = R.id.tishi)
	TextView tishi;
	@AbIocView(id = R.id.title_tv)
	TextView title;
	@AbIocView(id = R.id.right_iv1, click = "OnClick")
	TextView ok_iv;
	@AbIocView(id = R.id.back_iv, click = "OnClick")
	ImageView back_iv;
	@AbIocView(id = R.id.name_et)
	EditText name_et;
	@AbIocView(id = R.id.num_et)
	TextView num_et;
	@AbIocView(id = R.id.sex_tv2)
	TextView sex_tv2;
	@AbIocView(click = "OnClick", id = R.id.sex_tv)
	TextView sex_tv;
	@AbIocView(id = R.id.guanxi_tv2)
	TextView guanxi_tv2;
	@AbIocView(click = "OnClick", id = R.id.guanxi_tv)
	TextView guanxi_tv;
	@AbIocView(click = "OnClick", id = R.id.time_tv)
	TextView time_tv;
	Context context;
	List<String> sexlist = new ArrayList<String>();
	List<String> gxlist = new ArrayList<String>();
	ChoiceDialog sexDialog;
	ChoiceDialog gxDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_child);
		context = this;
		// Without a `childid` extra, `childid` stays "" and the name field starts empty.
		if (getIntent().getStringExtra("childid") != null) {
			childid = getIntent().getStringExtra("childid");
			name_et.setText(getIntent().getStringExtra("childname"));
		}
		tishi.setVisibility(View.GONE);
		num_et.setVisibility(View.GONE);
		back_iv.setVisibility(View.VISIBLE);
		ok_iv.setVisibility(View.VISIBLE);
		// The submit button starts disabled; the watcher re-enables it once every field has text.
		ok_iv.setBackgroundResource(R.drawable.rightu);
		ok_iv.setTextColor(getResources().getColor(R.color.right_c_u));
		ok_iv.setClickable(false);
		title.setText("编辑孩子信息");
		sexlist.add("男");
		sexlist.add("女");
		gxlist.add("妈妈");
		gxlist.add("爸爸");
		gxlist.add("奶奶");
		gxlist.add("爷爷");
		gxlist.add("姥姥");
		gxlist.add("姥爷");
		gxlist.add("家长");
		// Each dialog gets the same list its click handler indexes, so a dialog position maps
		// straight to a list entry.
		sexDialog = new ChoiceDialog(context, sexlist, 0);
		sexDialog.setOnDialogClickListener(new ChoiceDialog.OnDialogClickListener() {

			@Override
			public void onClick(int position) {
				sex_tv2.setText(sexlist.get(position));
			}
		});
		gxDialog = new ChoiceDialog(context, gxlist, 0);
		gxDialog.setOnDialogClickListener(new ChoiceDialog.OnDialogClickListener() {

			@Override
			public void onClick(int position) {
				guanxi_tv2.setText(gxlist.get(position));
			}
		});
		// The watcher is attached before the `setText` calls below, so those calls run it. After
		// them sex, time and relationship are all non-empty, which leaves the button's state
		// depending only on the name.
		name_et.addTextChangedListener(watcher);
		sex_tv2.addTextChangedListener(watcher);
		guanxi_tv2.addTextChangedListener(watcher);
		time_tv.addTextChangedListener(watcher);
		// An empty stored value defaults the relationship to the first entry. Any other value is
		// parsed as an integer and mapped by `getGx`, which returns "" for an unknown code, so the
		// button stays disabled.
		String p2p = SpUtil.getP2S();
		if ("".equals(p2p)) {
			guanxi_tv2.setText("妈妈");
		} else {
			guanxi_tv2.setText(getGx(Integer.parseInt(p2p)));
		}
		mTimeView1 = mInflater.inflate(R.layout.choose_three, null);
		initWheelDate(mTimeView1, time_tv);
		// This placeholder counts as filled text for the watcher and the empty checks. At submit
		// it turns sex into -1 and time into "".
		sex_tv2.setText("不填就是不修改");
		time_tv.setText("不填就是不修改");
	}

	TextWatcher watcher = new TextWatcher() {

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
			String name = name_et.getText().toString();
			String time = time_tv.getText().toString();
			String sex = sex_tv2.getText().toString();
			String gx = guanxi_tv2.getText().toString();
			// If any one field is empty, the button goes back to disabled styling and stops taking
			// clicks.
			if (AbStrUtil.isEmpty(name) || AbStrUtil.isEmpty(time)
					|| AbStrUtil.isEmpty(sex) || AbStrUtil.isEmpty(gx)) {
				ok_iv.setBackgroundResource(R.drawable.rightu);
				ok_iv.setTextColor(getResources().getColor(R.color.right_c_u));
				ok_iv.setClickable(false);
			} else {
				ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
				ok_iv.setTextColor(getResources().getColor(R.color.right_c));
				ok_iv.setClickable(true);
			}
		}
	};

	private View mTimeView1 = null;
	String childid = "";

	/**
	 * Takes the current date from `Calendar` and hands the three wheels, their buttons and the
	 * target `mText` to `AbWheelUtil.initWheelDatePicker`. The arguments include `year - 3` and
	 * 1980.
	 */
	public void initWheelDate(View mDateView, TextView mText) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		AbWheelView mWheelViewY = (AbWheelView) mDateView
				.findViewById(R.id.wheelView1);
		AbWheelView mWheelViewM = (AbWheelView) mDateView
				.findViewById(R.id.wheelView2);
		AbWheelView mWheelViewD = (AbWheelView) mDateView
				.findViewById(R.id.wheelView3);
		Button okBtn = (Button) mDateView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) mDateView.findViewById(R.id.cancelBtn);
		mWheelViewY.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.bg_d));
		mWheelViewM.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.bg_d));
		mWheelViewD.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.bg_d));
		AbWheelUtil.initWheelDatePicker(this, mText, mWheelViewY, mWheelViewM,
				mWheelViewD, okBtn, cancelBtn, year - 3, 1, 1, 1980, 120, false);
	}

	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.right_iv1:
			if ("".equals(name_et.getText().toString())) {
				ToastUtil.showLong(context, "请输入孩子的姓名");
				return;
			}
			// These checks only catch truly empty text; the placeholder passes them.
			if ("".equals(sex_tv2.getText().toString())) {
				ToastUtil.showLong(context, "请选择孩子的性别");
				return;
			}
			if ("".equals(time_tv.getText().toString())) {
				ToastUtil.showLong(context, "请输入孩子的生日");
				return;
			}
			if ("".equals(guanxi_tv2.getText().toString())) {
				ToastUtil.showLong(context, "请选择和孩子的关系");
				return;
			}
			String gx = guanxi_tv2.getText().toString();
			if ("妈妈".equals(gx)) {

			} else if ("爸爸".equals(gx)) {

			} else if ("奶奶".equals(gx)) {

			} else if ("爷爷".equals(gx)) {

			} else if ("姥姥".equals(gx)) {

			} else if ("姥爷".equals(gx)) {

			} else if ("家长".equals(gx)) {

			}
			// Text "男" gives 0, "女" gives 1, and anything else, such as the placeholder, gives -1.
			int sex = -1;
			if ("男".equals(sex_tv2.getText().toString())) {
				sex = 0;
			} else if ("女".equals(sex_tv2.getText().toString())) {
				sex = 1;
			}
			String time = "";
			// A birthday left at the placeholder is sent as "".
			if (!"不填就是不修改".equals(time_tv.getText().toString())) {
				time = time_tv.getText().toString();
			}
			try {
				XHDBizProxy.addChild(context, name_et.getText().toString(),
						sex, time, childid, "", new AfterInvoker() {

							@Override
							protected void afterInvoker(int retVal, Object ret) {
								// Both 0 and 1 count as success here; other values leave the
								// screen open.
								if (retVal == 1||retVal == 0) {
									Intent intent = new Intent();
									setResult(RESULT_OK, intent);
									finish();
								}
							}
						});
			} catch (Exception e) {

			}
			break;
		case R.id.guanxi_tv:
			String gx2 = guanxi_tv2.getText().toString();
			// The position is the index in `gxlist` (0 to 6), not the stored relationship code.
			// The last entry is position 6 but code 99 in `getGx`, and unmatched text falls back
			// to 0.
			int pos = 0;
			if ("".equals(gx2)) {
				pos = 0;
			} else if ("妈妈".equals(gx2)) {
				pos = 0;
			} else if ("爸爸".equals(gx2)) {
				pos = 1;
			} else if ("奶奶".equals(gx2)) {
				pos = 2;
			} else if ("爷爷".equals(gx2)) {
				pos = 3;
			} else if ("姥姥".equals(gx2)) {
				pos = 4;
			} else if ("姥爷".equals(gx2)) {
				pos = 5;
			} else if ("家长".equals(gx2)) {
				pos = 6;
			}
			gxDialog.show(pos, "我是孩子的", gxlist);
			break;
		case R.id.sex_tv:
			String sex2 = sex_tv2.getText().toString();
			// Empty or unmatched text preselects position 0.
			int sex_pos = 0;
			if ("".equals(sex2)) {
				sex_pos = 0;
			} else if ("男".equals(sex2)) {
				sex_pos = 0;
			} else if ("女".equals(sex2)) {
				sex_pos = 1;
			}
			sexDialog.show(sex_pos, "性别", sexlist);
			break;
		case R.id.time_tv:
			showDialog(1, mTimeView1);
			break;
		}
	}

	/**
	 * Codes 0 to 5 map to the first six `gxlist` entries and 99 maps to the last. Any other code
	 * returns "".
	 */
	private String getGx(int id) {
		String gx = "";
		if (id == 0) {
			gx = "妈妈";
		} else if (id == 1) {
			gx = "爸爸";
		} else if (id == 2) {
			gx = "奶奶";
		} else if (id == 3) {
			gx = "爷爷";
		} else if (id == 4) {
			gx = "姥姥";
		} else if (id == 5) {
			gx = "姥爷";
		} else if (id == 99) {
			gx = "家长";
		}
		return gx;
	}

	/**
	 * Inverse of `getGx`: the last entry maps to 99, and unmatched text returns 0, the same as the
	 * first entry.
	 */
	private int getGxId(String gx) {
		int id = 0;
		if ("妈妈".equals(gx)) {
			id = 0;
		} else if ("爸爸".equals(gx)) {
			id = 1;
		} else if ("奶奶".equals(gx)) {
			id = 2;
		} else if ("爷爷".equals(gx)) {
			id = 3;
		} else if ("姥姥".equals(gx)) {
			id = 4;
		} else if ("姥爷".equals(gx)) {
			id = 5;
		} else if ("家长".equals(gx)) {
			id = 99;
		}
		return id;
	}
}
