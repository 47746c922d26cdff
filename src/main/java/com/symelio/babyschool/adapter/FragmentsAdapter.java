package com.symelio.babyschool.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.symelio.babyschool.entity.TabInfo;

import java.util.List;

/**
 * Pages of PagerScrollerActivity, one per tab. A tab whose fragmentsUpdateFlag is set gets its
 * page re-created from tabs the next time the pager instantiates it.
 */
public class FragmentsAdapter extends FragmentPagerAdapter {

	private FragmentManager fm;
	private List<TabInfo> tabs;
	private boolean[] fragmentsUpdateFlag;

	public FragmentsAdapter(FragmentActivity ctx, FragmentManager fm,
			List<TabInfo> tabs, boolean[] fragmentsUpdateFlag) {
		super(fm);
		this.fm = fm;
		this.tabs = tabs;
		this.fragmentsUpdateFlag = fragmentsUpdateFlag;
	}

	@Override
	public Fragment getItem(int position) {
		return tabs.get(position).getFragment();
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public int getItemPosition(Object object) {
		for (int i = 0; i < tabs.size(); i++) {
			if (tabs.get(i).getFragment() == object && !fragmentsUpdateFlag[i])
				return i;
		}
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (fragmentsUpdateFlag[position]) {
			fragmentsUpdateFlag[position] = false;
			// FragmentPagerAdapter finds a page again by this tag; drop the old one so getItem runs.
			Fragment old = fm.findFragmentByTag("android:switcher:"
					+ container.getId() + ":" + position);
			if (old != null) {
				fm.beginTransaction().remove(old).commit();
				fm.executePendingTransactions();
			}
		}
		return super.instantiateItem(container, position);
	}
}
