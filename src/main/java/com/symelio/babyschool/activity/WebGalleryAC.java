/*
 * Shows a read-only swipeable gallery of image paths passed in by the caller, with a tap-to-toggle
 * header. onCreate reads the "list" and "pos" extras, builds one WebGalleryFragment per path into
 * fragmentList and hands it to MyFragmentPagerAdapter. On each page change the listener updates
 * the 1-based counter, recycles bitmaps three pages away and loads the two pages on each side,
 * while the pager keeps two offscreen pages alive. OnClick finishes with a result whose "type"
 * extra reports which button ended the screen.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.entity.ImageItem;
import com.symelio.babyschool.util.Bimp;
import com.symelio.babyschool.util.BitmapCache;
import com.symelio.babyschool.viewcomponent.zoom.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

public class WebGalleryAC extends BaseActivity {

	@AbIocView(id = R.id.gallery)
	ViewPagerFixed viewPager;
	/**
	 * One fragment per path in list, in the same order, so a page index is also a list index.
	 */
	private ArrayList<Fragment> fragmentList;
	private static final int CACHE_IMAGES = 3; // 缓存图片数
	int position = 0;
	int type = 1;
	@AbIocView(click = "OnClick", id = R.id.gallery_back)
	Button gallery_back;
	@AbIocView(id = R.id.headerTitle)
	TextView headerTitle;
	@AbIocView(id = R.id.headview)
	RelativeLayout headview;
	private List<ImageItem> selectedDataList;
	Context context;
	MyFragmentPagerAdapter adapter;
	private BitmapCache cache = new BitmapCache();
	/**
	 * Image paths from the "list" extra; the caller must supply it, as its size is read at once
	 * for the counter and the page count.
	 */
	List<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_web_gallery);
		context = this;
		selectedDataList = Bimp.tempSelectBitmap;
		Intent intent = getIntent();
		list = intent.getStringArrayListExtra("list");
		position = intent.getIntExtra("pos", 0);
		// Counter is 1-based: "pos" 0 with 4 paths reads "1/4".
		headerTitle
				.setText((position + 1) + "/" + list.size());

		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int id) {
						position = id;
						headerTitle.setText(position+1+"/"+
								list.size());
						// Recycles the page three ahead if there is one; with 8 pages at id 4,
						// page 7 is freed.
						if (fragmentList.size() > id + CACHE_IMAGES) {
							if (fragmentList.get(id + CACHE_IMAGES) != null) {
								((WebGalleryFragment) fragmentList.get(id
										+ CACHE_IMAGES)).recycle();
							}
						}
						// Frees the page three behind; runs from page 3 up, so page 0 is
						// freed on page 3.
						if (id >= CACHE_IMAGES) {
							if (fragmentList.get(id - CACHE_IMAGES) != null) {
								((WebGalleryFragment) fragmentList.get(id
										- CACHE_IMAGES)).recycle();
							}
						}
						// Loads only pages with i > position - 3, the two before; at position 4
						// that is pages 3 and 2.
						for (int i = position - 1; i >= 0; i--) {
							if (i > position - CACHE_IMAGES) {
								WebGalleryFragment caf = (WebGalleryFragment) fragmentList
										.get(i);
								caf.loadBmp(list.get(i));
							} else {
								break;
							}
						}
						// Forward window of two pages: at position 4 pages 5 and 6 load, cut short
						// at the last page.
						for (int i = position + 1; i < fragmentList.size(); i++) {
							if (i < position + CACHE_IMAGES) {
								WebGalleryFragment caf = (WebGalleryFragment) fragmentList
										.get(i);
								caf.loadBmp(list.get(i));
							} else {
								break;
							}
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		// A tap shows or hides the header only; this screen has no bottom bar.
		viewPager.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (headview.getVisibility() == View.GONE) {
					headview.setVisibility(v.VISIBLE);
				} else {
					headview.setVisibility(View.GONE);
				}
			}
		});
		viewPager.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		// Fragments must exist before the adapter is built, since it keeps this list as its page
		// source.
		initFragmentList();
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentList);
		viewPager.setAdapter(adapter);
		// Opens on the page given by "pos".
		viewPager.setCurrentItem(position);
		viewPager.setOffscreenPageLimit(2);
	}

	/**
	 * instantiateItem casts each page to WebGalleryFragment, so every entry of the list must be
	 * one.
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentList;

		public MyFragmentPagerAdapter(FragmentManager fm,
				List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentList.get(arg0);

		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			WebGalleryFragment fragment = (WebGalleryFragment) super
					.instantiateItem(container, position);
			return fragment;
		}

		public void setFragmentList(ArrayList<Fragment> fragmentList) {
			this.fragmentList = fragmentList;
			notifyDataSetChanged();
		}
	}

	private void initFragmentList() {
		if (fragmentList == null) {
			fragmentList = new ArrayList<Fragment>();
		}
		fragmentList.clear();
		int j = list.size();
		for (int i = 0; i < j; i++) {
			// Every fragment shares the activity's BitmapCache and receives its index and path as
			// arguments.
			WebGalleryFragment fragment = new WebGalleryFragment(cache);
			Bundle data = new Bundle();
			data.putInt("position", i);
			data.putSerializable("path", list.get(i));
			fragment.setArguments(data);
			fragmentList.add(fragment);
		}
	}

	/**
	 * Named as the click handler by the back button's annotation; both branches finish with
	 * RESULT_OK and a "type" extra of 0 for back or 1 for send.
	 */
	public void OnClick(View v) throws Exception {
		switch (v.getId()) {
		case R.id.gallery_back:
			Intent intent1 = new Intent();
			intent1.putExtra("type", 0);
			setResult(RESULT_OK, intent1);
			this.finish();
			break;
		case R.id.send_button:
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			setResult(RESULT_OK, intent);
			this.finish();
			break;
		default:
			break;
		}
	}
}
