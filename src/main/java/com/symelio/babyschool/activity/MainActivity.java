package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.symelio.babyschool.ActivityTack;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.FragmentsAdapter;
import com.symelio.babyschool.app.DConfig;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.entity.TabInfo;
import com.symelio.babyschool.util.XhdUtil;
import com.umeng.analytics.MobclickAgent;
import com.wenet.lib.LibConstants;

import java.util.ArrayList;

/**
 * Main screen with three pager tabs, in order: WeiXiaoYuan (index 0), Home (1) and Mine (2),
 * matching the ids given to TabInfo.
 */
public class MainActivity extends PagerScrollerActivity {
	public HomeFragment homeFragment;
	public WeiXiaoYuanFragment weiXiaoYuanFragment;
	public MineFragment mineFragment;
	/**
	 * Static so fragments can reach this activity through getContext(); it holds the last
	 * MainActivity that ran setTabsAndAdapter and is null before that.
	 */
	public static Context context;

	public static final int Home_TAG = 1;
	public static final int ChangZhang_TAG = 2;
	public static final int GrowUpNeedRefyse_TAG = 3;
	public static final int MSG_NEW_TAG = 4;

	@Override
	public void setTabsAndAdapter() {
		context = this;
		homeFragment = new HomeFragment();
		weiXiaoYuanFragment = new WeiXiaoYuanFragment();
		mineFragment = new MineFragment();
		tabs = new ArrayList<TabInfo>();
		tabs.add(new TabInfo(0,
				getResources().getDrawable(R.drawable.weixiaoyuan),
				weiXiaoYuanFragment));
		tabs.add(new TabInfo(1, getResources().getDrawable(R.drawable.xinxi),
				homeFragment));
		tabs.add(new TabInfo(2, getResources().getDrawable(R.drawable.wo),
				mineFragment));
		adapter = new FragmentsAdapter(this, getSupportFragmentManager(), tabs,
				fragmentsUpdateFlag);
		// A non-empty "isres" extra opens the Mine tab. Otherwise the Home tab is chosen only when
		// there are unread messages, which also light its red dot, and a failing count leaves the
		// default tab.
		if (!"".equals(getIntent().getStringExtra("isres"))
				&& getIntent().getStringExtra("isres") != null) {
			setDefaultTab(2);
		} else {
			try {
				int count = XHDBizProxy.countUnReads(context);
				DConfig.is_new_msg = count > 0;
				if (count > 0)
					setDefaultTab(1);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static Context getContext() {
		return context;
	}

	boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			int cur_id = getViewPager().getCurrentItem();
			if (LibConstants.Have_FX) {
				if (cur_id == 1 || cur_id == 3)
					exit();
				else if (cur_id == 0) {
					WeiXiaoYuanFragment wf = (WeiXiaoYuanFragment) tabs.get(1)
							.getFragment();
					if (wf != null && wf.getWeb() != null
							&& wf.getWeb().canGoBack()) {
						wf.getWeb().goBack();
						return true;
					} else
						exit();
				} else
					exit();

			} else {
				if (cur_id == 1 || cur_id == 2) {
					exit();
				} else {

					WeiXiaoYuanFragment wf = (WeiXiaoYuanFragment) tabs.get(0)
							.getFragment();
					if (wf != null && wf.getWeb() != null
							&& wf.getWeb().canGoBack()) {
						wf.getWeb().goBack();
						return true;
					} else
						exit();
				}
			}
			// Every first press of back is consumed here, so super never finishes the activity on
			// back.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Two-step exit. The first call shows the toast and sets isExit, which mHandler clears after
	 * 2000 ms. A second call inside that window goes to the home screen and closes every tracked
	 * activity.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			ActivityTack.getInstanse().exit();
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	protected void onRestart() {
		adapterNotify();
		super.onRestart();
	}

	public void adapterNotify() {
		mainHandler.sendEmptyMessage(Home_TAG);
	}

	public void ChengzhangDian() {
		mainHandler.sendEmptyMessage(ChangZhang_TAG);
	}

	public void setMsgDian(boolean value) {
		if(value){
			DConfig.is_new_msg=true;
		}else
			DConfig.is_new_msg=false;
		mainHandler.sendEmptyMessage(MSG_NEW_TAG);
	}

	Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Home_TAG:
				refreshHome();
				break;
			case MSG_NEW_TAG:
			// GrowUpNeedRefyse_TAG shares the new-message marker update with MSG_NEW_TAG.
			case GrowUpNeedRefyse_TAG:
				title.setMsg_new();
				break;
			case ChangZhang_TAG:
				title.setChengzhang_new();
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		// Any media playback stops whenever this screen leaves the foreground.
		XhdUtil.stopMediaPlayer();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * One flag per tab, so the length must match the three tabs built in setTabsAndAdapter.
	 */
	boolean[] fragmentsUpdateFlag = new boolean[3];

	/**
	 * Recomputes the new-message flag from the unread count, then reloads the current page. Any
	 * failure, including the cast when that page is not a HomeFragment, is only printed.
	 */
	public void refreshHome() {
		try {
			int count = XHDBizProxy.countUnReads(context);
			if (count == 0)
				DConfig.is_new_msg = false;
			else
				DConfig.is_new_msg = true;
			mainHandler.sendEmptyMessage(MSG_NEW_TAG);
			HomeFragment homeFragment = (HomeFragment) adapter
					.instantiateItem(getViewPager(), getViewPager()
							.getCurrentItem());
			homeFragment.initdata();
		} catch (Exception e) {
			System.out.println("eeeeeeeeeeeeeeee:" + e.toString());
		}
	}
}
