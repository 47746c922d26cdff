package com.symelio.babyschool.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.FragmentsAdapter;
import com.symelio.babyschool.app.DConfig;
import com.symelio.babyschool.entity.TabInfo;
import com.symelio.babyschool.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager of tabs with an icon tab bar below it. The subclass fills tabs and adapter in
 * setTabsAndAdapter, which onCreate calls after setting the layout, and may pick the first tab
 * there with setDefaultTab.
 */
public abstract class PagerScrollerActivity extends BaseActivity {

	/** Tab bar labels, by TabInfo id. */
	private static final String[] TAB_NAMES = { "微校园", "信息", "我" };
	/** The tab whose red dot shows new messages (信息). */
	private static final int MSG_TAB = 1;
	/** The tab whose red dot shows new growth records (我). */
	private static final int CHENGZHANG_TAB = 2;

	protected ArrayList<TabInfo> tabs;
	protected FragmentsAdapter adapter;
	protected TitleIndicator title;

	private ViewPager mViewPager;
	private int mDefaultTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_pager);
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		setTabsAndAdapter();
		title = new TitleIndicator((LinearLayout) findViewById(R.id.bottom_layout));
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				title.setCurrentTab(position);
			}
		});
		mViewPager.setCurrentItem(mDefaultTab);
		title.setCurrentTab(mDefaultTab);
		title.setMsg_new();
		title.setChengzhang_new();
	}

	/** Fills tabs and adapter. */
	public abstract void setTabsAndAdapter();

	/** The tab shown first; call it from setTabsAndAdapter. */
	public void setDefaultTab(int index) {
		mDefaultTab = index;
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	/**
	 * The tab bar: one tab_item per tab (icon, label, red dot). A tap shows that tab's page.
	 */
	public class TitleIndicator {

		private List<View> items = new ArrayList<View>();

		TitleIndicator(LinearLayout bar) {
			for (int i = 0; i < tabs.size(); i++) {
				TabInfo tab = tabs.get(i);
				View item = mInflater.inflate(R.layout.tab_item, bar, false);
				((ImageView) item.findViewById(R.id.tab_drawble)).setImageDrawable(tab.getIcon());
				if (tab.getId() < TAB_NAMES.length)
					((TextView) item.findViewById(R.id.tv)).setText(TAB_NAMES[tab.getId()]);
				final int position = i;
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(position, false);
					}
				});
				bar.addView(item, new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				items.add(item);
			}
		}

		void setCurrentTab(int position) {
			for (int i = 0; i < items.size(); i++) {
				View item = items.get(i);
				item.setSelected(i == position);
				((TextView) item.findViewById(R.id.tv)).setTextColor(getResources()
						.getColor(i == position ? R.color.style_c : R.color.gray));
			}
		}

		private void setDot(int position, boolean show) {
			if (position < items.size())
				items.get(position).findViewById(R.id.red_dian_iv)
						.setVisibility(show ? View.VISIBLE : View.GONE);
		}

		/** Red dot on 信息 while DConfig.is_new_msg is set. */
		public void setMsg_new() {
			setDot(MSG_TAB, DConfig.is_new_msg);
		}

		/** Red dot on 我 while the user has a new growth record. */
		public void setChengzhang_new() {
			setDot(CHENGZHANG_TAB, SpUtil.hasNewRec(SpUtil.getUserId()));
		}
	}
}
