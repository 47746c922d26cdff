/*
 * Lets a user invite another parent of the child by phone number and relationship. One
 * TextWatcher, attached to both the phone field and the relationship label, enables the confirm
 * button only when both hold text. ChoiceDialog writes the picked entry of gxlist into guanxi_tv2.
 * On confirm, OnClick checks the number, maps the label to a numeric code and sends it through
 * XHDBizProxy.addOtherParent, and the screen closes when the callback reports 1.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dialog.ChoiceDialog;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class AddParentActivity extends BaseActivity {
	Context context;
	@AbIocView(id = R.id.title_tv)
	TextView title;
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	ImageView back_iv;
	@AbIocView(click = "OnClick", id = R.id.right_iv1)
	TextView ok_iv;
	@AbIocView(id = R.id.tel_et)
	EditText tel_et;
	@AbIocView(click = "OnClick", id = R.id.guanxi_tv)
	TextView guanxi_tv;
	@AbIocView(id = R.id.guanxi_tv2)
	TextView guanxi_tv2;
	ChoiceDialog gxDialog;
	/**
	 * Relationship labels in dialog order; their indices are the dialog positions used in OnClick,
	 * which differ from the request codes (the last label is position 6 but code 99).
	 */
	List<String> gxlist = new ArrayList<String>();

	// 手机号和关系都填写后才允许点击确定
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
			// Reads both fields rather than s, because the same watcher serves two views and s
			// only carries the one that changed.
			String tel = tel_et.getText().toString();
			String gx = guanxi_tv2.getText().toString();
			if (AbStrUtil.isEmpty(tel) || AbStrUtil.isEmpty(gx)) {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addparent);
		context = this;
		back_iv.setVisibility(View.VISIBLE);
		ok_iv.setVisibility(View.VISIBLE);
		ok_iv.setBackgroundResource(R.drawable.rightu);
		ok_iv.setTextColor(getResources().getColor(R.color.right_c_u));
		ok_iv.setClickable(false);
		title.setText("添加孩子家长");
		gxlist.add("妈妈");
		gxlist.add("爸爸");
		gxlist.add("奶奶");
		gxlist.add("爷爷");
		gxlist.add("姥姥");
		gxlist.add("姥爷");
		gxlist.add("家长");
		gxDialog = new ChoiceDialog(context, gxlist, 0);
		gxDialog.setOnDialogClickListener(new ChoiceDialog.OnDialogClickListener() {

			@Override
			public void onClick(int position) {
				// Setting the label fires the watcher, so picking a relationship can enable the
				// confirm button.
				guanxi_tv2.setText(gxlist.get(position));
			}
		});
		// Listeners are attached before the default label is set so the watcher runs for it; with
		// the phone still empty the button stays disabled.
		tel_et.addTextChangedListener(watcher);
		guanxi_tv2.addTextChangedListener(watcher);
		guanxi_tv2.setText("妈妈");

	}

	/**
	 * Bound by name through the click attributes of the AbIocView fields, so renaming it breaks
	 * the back, confirm and relationship clicks.
	 */
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.right_iv1:
			if ("".equals(tel_et.getText().toString())) {
				ToastUtil.showLong(context, "请输入对方的手机号码");
				return;
			}
			if (!Tools.isMobile(tel_et.getText().toString())) {
				ToastUtil.showLong(context, "请输入正确的手机号码");
				return;
			}
			if ("".equals(guanxi_tv2.getText().toString())) {
				ToastUtil.showLong(context, "请选择他/她和孩子的关系");
				return;
			}
			// Maps the label to the request code, for example "爸爸" gives 1 and "家长" gives 99; a
			// label not listed keeps 0.
			int p2s = 0;
			String gx = guanxi_tv2.getText().toString();
			if ("妈妈".equals(gx)) {
				p2s = 0;
			} else if ("爸爸".equals(gx)) {
				p2s = 1;
			} else if ("奶奶".equals(gx)) {
				p2s = 2;
			} else if ("爷爷".equals(gx)) {
				p2s = 3;
			} else if ("姥姥".equals(gx)) {
				p2s = 4;
			} else if ("姥爷".equals(gx)) {
				p2s = 5;
			} else if("家长".equals(gx)) {
				p2s=99;
			}
			try {
				XHDBizProxy.addOtherParent(context, tel_et.getText().toString(),p2s,"", new AfterInvoker() {
					
					@Override
					protected void afterInvoker(int retVal, Object ret) {
						// Only a result of 1 closes the screen; any other value leaves the form
						// open for another try.
						if (retVal==1) {
							finish();
						}

					}
				});
			} catch (Exception e) {
				// Catches exceptions thrown by the addOtherParent call itself; results delivered
				// later go to afterInvoker instead.
				e.printStackTrace();
				ToastUtil.showLong(context, "添加失败，请稍后重试");
			}
			break;

		case R.id.guanxi_tv:
			// Finds the current label's index so the dialog opens with it preselected; -1 is
			// passed when nothing is chosen.
			int pos = -1;
			String gx1 = guanxi_tv2.getText().toString();
			if ("".equals(gx1)) {
				pos = -1;
			} else if ("妈妈".equals(gx1)) {
				pos = 0;
			} else if ("爸爸".equals(gx1)) {
				pos = 1;
			} else if ("奶奶".equals(gx1)) {
				pos = 2;
			} else if ("爷爷".equals(gx1)) {
				pos = 3;
			} else if ("姥姥".equals(gx1)) {
				pos = 4;
			} else if ("姥爷".equals(gx1)) {
				pos = 5;
			} else if("家长".equals(gx1)) {
				pos=6;
			}
			gxDialog.show(pos, "他/她是孩子的", gxlist);

			break;
		}
	}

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
		}else if(id==99){
			gx="家长";
		}
		return gx;
	}
}
