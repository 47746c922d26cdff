/*
 * The "mine" tab: it shows the stored user name and phone and a menu of rows, each opening its own
 * activity. The inflated view is cached in contentView and detached from any old parent, so the
 * same view is returned whenever the fragment's view is recreated. The class row appears only when
 * XHDBizProxy.listMyClasses has entries. Each time the tab becomes visible, setUserVisibleHint
 * refreshes the phone, the new-record red dot, the class row (once) and MainActivity's
 * unread-message dot. ChangeCode and GrowUpCode route onActivityResult to refresh the profile text
 * or the red dot.
 */
package com.symelio.babyschool.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.util.SpUtil;

public class MineFragment extends Fragment implements View.OnClickListener {
	private LinearLayout contentView;
	/**
	 * Stored in onAttach and used as the context for row intents and for countUnReads.
	 */
	private Activity activity;
	private TextView name_tv, tel_tv, title;
	private RelativeLayout info_layout, tel_layout, msg_layout, class_layout,
			home_layout, set_layout, growup_layout, xs_layout;
	/**
	 * Request codes that tell onActivityResult which screen has returned.
	 */
	public static final int ChangeCode = 101;
	public static final int GrowUpCode = 102;
	/**
	 * Lets setUserVisibleHint re-query classes only the first time the class row is found hidden.
	 * After that check, the row keeps whatever visibility it got.
	 */
	boolean is_first_refuse = true;
	RelativeLayout class_line;
	ImageView red_dian_iv;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated only once and then reused on later onCreateView calls.
		if (contentView == null) {
			contentView = (LinearLayout) inflater.inflate(
					R.layout.fragment_mine, null);
		}
		// A view can have only one parent, so it is detached before being returned. Otherwise,
		// adding it to the new container would throw IllegalStateException.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		title = (TextView) contentView.findViewById(R.id.title_tv);
		title.setText(getResources().getString(R.string.app_name));
		red_dian_iv = (ImageView) contentView.findViewById(R.id.red_dian_iv);
		name_tv = (TextView) contentView.findViewById(R.id.name_tv);
		name_tv.setText(SpUtil.getUserName());
		tel_tv = (TextView) contentView.findViewById(R.id.tel_tv);
		tel_tv.setText("手机号：" + SpUtil.getPhone());
		info_layout = (RelativeLayout) contentView
				.findViewById(R.id.info_layout);
		msg_layout = (RelativeLayout) contentView.findViewById(R.id.msg_layout);
		tel_layout = (RelativeLayout) contentView.findViewById(R.id.tel_layout);
		class_layout = (RelativeLayout) contentView
				.findViewById(R.id.class_layout);
		home_layout = (RelativeLayout) contentView
				.findViewById(R.id.home_layout);
		growup_layout = (RelativeLayout) contentView
				.findViewById(R.id.growup_layout);
		set_layout = (RelativeLayout) contentView.findViewById(R.id.set_layout);
		class_line = (RelativeLayout) contentView
				.findViewById(R.id.class_line);
		xs_layout = (RelativeLayout) contentView.findViewById(R.id.xs_layout);
		info_layout.setOnClickListener(this);
		tel_layout.setOnClickListener(this);
		msg_layout.setOnClickListener(this);
		class_layout.setOnClickListener(this);
		home_layout.setOnClickListener(this);
		set_layout.setOnClickListener(this);
		growup_layout.setOnClickListener(this);
		xs_layout.setOnClickListener(this);
		// Called again on every onCreateView. A null or empty result hides both the class row and
		// its line.
		VOList lst = XHDBizProxy.listMyClasses();
		if (lst == null || lst.count() <= 0) {
			class_layout.setVisibility(View.GONE);
			class_line.setVisibility(View.GONE);
		} else {
			class_layout.setVisibility(View.VISIBLE);
			class_line.setVisibility(View.VISIBLE);
		}
		// The growth-record row is hidden whenever the static record_open flag is off.
		if (!XHDBizProxy.record_open)
			growup_layout.setVisibility(View.GONE);
		return contentView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// This can run before onCreateView has set the fields. tel_tv is null-checked, but a null
		// red_dian_iv throws inside the try and skips the rest of that block.
		if (isVisibleToUser) {
			try {
				if (tel_tv != null)
					tel_tv.setText("手机号：" + SpUtil.getPhone());
				if (SpUtil.hasNewRec(SpUtil.getUserId()))
					red_dian_iv.setVisibility(View.VISIBLE);
				else
					red_dian_iv.setVisibility(View.GONE);
				// Retries the class query for the case where classes were not yet available when
				// the view was built.
				if(is_first_refuse&&class_layout.getVisibility() == View.GONE)
				{
					is_first_refuse=false;
					VOList lst = XHDBizProxy.listMyClasses();
					if (lst == null || lst.count() <= 0) {
						class_layout.setVisibility(View.GONE);
						class_line.setVisibility(View.GONE);
					} else {
						class_layout.setVisibility(View.VISIBLE);
						class_line.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
			}
			// A null or non-MainActivity context makes setMsgDian throw, which the catch below
			// only logs.
			MainActivity mainActivity = (MainActivity) MainActivity.getContext();
			try {
				int count = XHDBizProxy.countUnReads(activity);
				// An unread count of zero hides the message dot, and any other count shows it.
				if (count == 0)
					mainActivity.setMsgDian(false);
				else
					mainActivity.setMsgDian(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tel_layout:
			intent.setClass(activity, ContactsActivity.class);
			startActivity(intent);
			break;
		case R.id.info_layout:
			intent.setClass(activity, MyInfoActivity.class);
			startActivityForResult(intent, ChangeCode);
			break;
		case R.id.class_layout:
			intent.setClass(activity, MyClassActivity.class);
			startActivity(intent);
			break;
		case R.id.home_layout:
			intent.setClass(activity, MyFamilyActivity.class);
			startActivity(intent);
			break;

		case R.id.set_layout:
			intent.setClass(activity, SetActivity.class);
			startActivity(intent);
			break;
		case R.id.xs_layout:
			intent.setClass(activity, XsznActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Refreshes the red dot whatever the resultCode, and also lets MainActivity update its own
		// indicator when it exists.
		case GrowUpCode:
			if (SpUtil.hasNewRec(SpUtil.getUserId()))
				red_dian_iv.setVisibility(View.VISIBLE);
			else
				red_dian_iv.setVisibility(View.GONE);
			MainActivity mainActivity = (MainActivity) MainActivity.getContext();
			if(mainActivity!=null)
			mainActivity.ChengzhangDian();
			break;
		case ChangeCode:
			// The name and phone are refreshed only when MyInfoActivity returns RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {
				name_tv.setText(SpUtil.getUserName());
				tel_tv.setText("手机号：" + SpUtil.getPhone());

			}
			break;
		}

		// Passes the result on to the Fragment base class after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
