/*
 * Builds a survey with a title and a variable list of options, then publishes it to the receivers
 * of the session passed in the intent. The `list` field is the only store of option text.
 * `initData` rebuilds every option row from it, and each row's watcher writes edits back into
 * `list` by index. Tapping `right_iv1` checks the input and joins the session members' `MEMBERID`
 * values into a receivers string. It then builds JSON of the form {receivers, list:[{title,
 * selmode, items}]} and hands it to `XHDBizProxy.sendDC`, finishing with `RESULT_OK` when the
 * callback reports 1.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbAppUtil;
import com.ab.view.ioc.AbIocView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.entity.DCEntity;
import com.symelio.babyschool.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DCActivity extends BaseActivity {

	@AbIocView(id = R.id.title_tv)
	TextView title;
	@AbIocView(id = R.id.right_iv1, click = "OnClick")
	TextView ok_iv;
	@AbIocView(id = R.id.add_layout)
	LinearLayout add_layout;
	@AbIocView(id = R.id.addxx, click = "OnClick")
	Button addxx;
	@AbIocView(id = R.id.back_iv, click = "OnClick")
	ImageView back_iv;
	@AbIocView(id = R.id.danxuan, click = "OnClick")
	Button danxuan;
	@AbIocView(id = R.id.duoxuan, click = "OnClick")
	Button duoxuan;
	@AbIocView(id = R.id.name_et)
	EditText name_et;
	/**
	 * One entry per option row, in row order; `onCreate` seeds four empty entries.
	 */
	List<DCEntity> list = new ArrayList<DCEntity>();
	String sessionId;
	/**
	 * Decides the published `selmode`: 0 when true, 1 when false.
	 */
	boolean is_danxuanxuan = true;
	int dx_pos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		sessionId = getIntent().getStringExtra("sessionId");
		setContentView(R.layout.dc_activity);
		title.setText("小调查");
		ok_iv.setText("发布");
		ok_iv.setTextColor(getResources().getColor(R.color.right_c));
		ok_iv.setBackgroundResource(R.drawable.ima_ok_select);
		ok_iv.setVisibility(View.VISIBLE);
		back_iv.setVisibility(View.VISIBLE);
		danxuan.setBackgroundResource(R.drawable.dcv_btn);
		duoxuan.setBackgroundResource(R.drawable.dcg_btn);
		list.add(new DCEntity());
		list.add(new DCEntity());
		list.add(new DCEntity());
		list.add(new DCEntity());
		initData();
	}

	private void initData() {
		// Clearing first lets every change to `list` (add, delete, mode switch) rebuild the rows
		// from scratch without duplicating them.
		add_layout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View view = View.inflate(context, R.layout.dc_layout, null);
			// `pos` is fixed when the row is built, so after any removal the rows must be rebuilt
			// to renumber. For example, deleting row 2 of 4 removes index 1, and `initData` then
			// builds three rows with `pos` 0 to 2.
			final int pos = i;
			final EditText et = (EditText) view.findViewById(R.id.et);
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					list.get(pos).setName(et.getText().toString());
				}
			});
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText((i + 1) + "");
			ImageView del = (ImageView) view.findViewById(R.id.del);
			// The watcher is already attached, so this `setText` also fires it and writes the
			// displayed text back into the entity.
			et.setText(list.get(i).getName());
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					list.remove(pos);
					initData();
				}
			});

			view.setTag(i);
			add_layout.addView(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first press of back is handled here; it hides the soft keyboard before
		// finishing.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			AbAppUtil abAppUtil = new AbAppUtil();
			abAppUtil.closeSoftInput(context);
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.right_iv1:
			if ("".equals(name_et.getText().toString())) {
				ToastUtil.showLong(context, "请输入标题");
				return;
			}
			// Only the first two options must be non-empty; later empty options are silently
			// dropped when `items` is built.
			if (list.size() < 2) {
				ToastUtil.showLong(context, "需要至少两个选项");
				return;
			}
			if ("".equals(list.get(0).getName())) {
				ToastUtil.showLong(context, "请输入选项内容");
				return;
			}
			if ("".equals(list.get(1).getName())) {
				ToastUtil.showLong(context, "请输入选项内容");
				return;
			}
			try {
				String[] accs;
				String[] nms;
				json = new JSONObject();
				array = new JSONArray();
				VOList lst = XHDBizProxy.listSessionReceivers(sessionId);
				String receivers = "";
				// With no receivers, single-slot arrays are passed to `tryNewSession`; otherwise
				// `accs` and `nms` are filled in parallel from each receiver row.
				if (lst == null || lst.count() == 0) {
					nms = new String[1];
					accs = new String[1];
					XHDBizProxy.tryNewSession(accs, nms, "");
				} else {
					nms = new String[lst.count()];
					accs = new String[lst.count()];
					for (int i = 0; i < lst.count(); i++) {
						accs[i] = lst.get(i).getString("MEMBERID");
						nms[i] = lst.get(i).getString("MEMBERNAME");
					}
				}
				// Joins member ids with commas and no trailing comma, e.g. ids a, b, c give
				// "a,b,c".
				for (int i = 0; i < lst.count(); i++) {
					if (i < lst.count() - 1) {
						receivers = receivers + lst.get(i).getString("MEMBERID")
								+ ",";
					} else {
						receivers = receivers
								+ lst.get(i).getString("MEMBERID");
					}
				}
				json.put("receivers", receivers);
				JSONObject itemObject = new JSONObject();
				itemObject.put("title", name_et.getText().toString());
				if (is_danxuanxuan) {
					itemObject.put("selmode", 0);
				}else {
					itemObject.put("selmode", 1);
				}
				JSONArray itArray = new JSONArray();
				// Skips blank options, e.g. names "x", "", "y" yield items ["x","y"].
				for (int i = 0; i < list.size(); i++) {
					if (!"".equals(list.get(i).getName())) {
						itArray.add(list.get(i).getName());
					}
				}
				itemObject.put("items", itArray);
				array.add(itemObject);
				json.put("list", array);
				XHDBizProxy.sendDC(context, json.toString(), accs, nms,
						new AfterInvoker() {
							@Override
							protected void afterInvoker(int retVal, Object ret) {
								// Only a return value of 1 closes the screen; any other value
								// leaves it open for another try.
								if (retVal == 1) {
									setResult(RESULT_OK);
									AbAppUtil abAppUtil = new AbAppUtil();
									abAppUtil.closeSoftInput(context);
									finish();
								}
							}
						});
			} catch (Exception e) {
				// Any exception while building or sending shows a failure toast and keeps the
				// screen open.
				e.printStackTrace();
				ToastUtil.showLong(context, "发布失败");
			}
			break;
		case R.id.danxuan:
			is_danxuanxuan = true;
			// Swaps the two button backgrounds so the chosen mode shows as selected.
			danxuan.setBackgroundResource(R.drawable.dcv_btn);
			duoxuan.setBackgroundResource(R.drawable.dcg_btn);
			initData();
			break;
		case R.id.duoxuan:
			is_danxuanxuan = false;
			dx_pos = -1;
			duoxuan.setBackgroundResource(R.drawable.dcv_btn);
			danxuan.setBackgroundResource(R.drawable.dcg_btn);
			initData();
			break;
		case R.id.addxx:
			// Appends an empty option and rebuilds, so the new row appears last with the next
			// number.
			list.add(new DCEntity());
			initData();
			break;
		}
	}

	/**
	 * `json` and `array` are replaced with new objects on each publish, so nothing carries over
	 * between attempts.
	 */
	Context context;
	JSONObject json;
	JSONArray array;
}
