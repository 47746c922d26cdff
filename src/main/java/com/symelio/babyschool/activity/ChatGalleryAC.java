/*
 * Shows every image file found in one directory as a full-screen, swipeable gallery, opening on
 * the file whose name before the first dot matches the message id passed in the intent. `initData`
 * collects and sorts the file names and picks the start index. `initFragmentList` then builds one
 * `GalleryChatACFragment` per name, and all of them share one `BitmapCache`. The activity's
 * fragment list is the same instance the pager adapter serves, so an index in that list is a page
 * number. Page changes recycle fragments two pages away from the selected one.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ab.util.AbStrUtil;
import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.util.BitmapCache;
import com.symelio.babyschool.util.Tools;
import com.symelio.babyschool.util.XhdUtil;
import com.symelio.babyschool.viewcomponent.zoom.ViewPagerFixed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChatGalleryAC extends BaseActivity {
	public List<String> list = new ArrayList<String>();
	public Context context;
	public String path;
	public int position = 0;
	@AbIocView(id = R.id.gallery)
	public ViewPagerFixed viewPager;
	public MyFragmentPagerAdapter adapter;
	public ArrayList<Fragment> fragmentList;

	public int type = 1;
	public String msgid = "";
	public BitmapCache cache = new BitmapCache();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示

		setContentView(R.layout.activity_chat_gallery1);
		context = this;
		
		// Each file name is appended directly to this value when building fragment paths, so it
		// must already end with a separator.
		path = getIntent().getStringExtra("path");
		msgid = getIntent().getStringExtra("msgid");
	
		// Must run before `initFragmentList`, which reads `list`, and before `setCurrentItem`,
		// which reads the `position` found here.
		initData(path);

		initFragmentList();
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentList);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Only pages within one step of the selected page keep their content. Selecting
				// page 3 recycles pages 5 and 1, and `arg0>1` keeps index `arg0-2` from going
				// negative.
				if(fragmentList.size()>arg0+2&&fragmentList.get(arg0+2)!=null){
					((GalleryChatACFragment) fragmentList.get(arg0+2)).recycle();
				}
				if(arg0>1&&fragmentList.get(arg0-2)!=null){
					((GalleryChatACFragment) fragmentList.get(arg0-2)).recycle();
				}
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			
			}
		});
	}

	private void initFragmentList() {
		if (fragmentList == null) {
			fragmentList = new ArrayList<Fragment>();
		}
		// Clearing first means a repeated call rebuilds the list instead of appending duplicates.
		fragmentList.clear();
		int j = list.size();
		for (int i = 0; i < j; i++) {
			GalleryChatACFragment depth = new GalleryChatACFragment(cache);
			Bundle bundle = new Bundle();
			bundle.putInt("position", i);
			// The fragment gets the full file path, for example directory plus "12.jpg".
			bundle.putSerializable("path", path+list.get(i));
			depth.setArguments(bundle);
			fragmentList.add(depth);
		}
	}

	private void initData(String path1) {
		File f = new File(path1);
		File[] c = f.listFiles(); 
		// The name is split at its first dot, so "a.b.jpg" gives ext "b.jpg". A name starting with
		// a dot keeps an empty ext and is skipped, and rejoining name and ext restores the
		// original file name.
		for (int i = 0; i < c.length; i++) {
			String name = getFileName(c[i].toString());
			String ext = "";
			int sdot = name.indexOf(".");
			if (sdot > 0) {
				ext = name.substring(sdot + 1, name.length());
				name = name.substring(0, sdot);
			}
			if (XhdUtil.isImage(ext)&&!AbStrUtil.isEmpty(ext)) {
				list.add(name+"."+ext);
			}

		} 
		 
		// Sorting happens before the id search so that `position` indexes the same order the
		// fragments are created in.
		Tools.sortList(list);
		for(int i=0;i<list.size();i++){
			String name=list.get(i);
			System.out.println("name:"+name);
			// "123.jpg" is compared as "123". The first match wins, and with no match `position`
			// stays 0.
			int sdot = name.indexOf(".");
			if (sdot > 0) {
				String ext = name.substring(sdot + 1, name.length());
			    name = name.substring(0, sdot);
			}
			if(msgid.equals(name)){
				position=i;
				System.out.println("position name:"+position+"****"+name);
				break;
			}
		}

	}

	/**
	 * Returns the text after the last '/', or null when there is none.
	 */
	public String getFileName(String pathandname) {
		int start = pathandname.lastIndexOf("/");
		if (start != -1) {
			return pathandname.substring(start + 1, pathandname.length());
		} else {
			return null;
		}
	}

	public void OnClick(View view) throws Exception {
		switch (view.getId()) {
		default:
			return;
		}
	}

	/**
	 * FragmentPagerAdapter适配器
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragmentList;

		public MyFragmentPagerAdapter(FragmentManager fm,
				List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		/**
		 * The list is shared with the activity, so page numbers and recycle indexes match.
		 */
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The cast requires every page to be a `GalleryChatACFragment`.
			GalleryChatACFragment fragment = (GalleryChatACFragment) super
					.instantiateItem(container, position);
			return fragment;
		}

		public void setFragmentList(ArrayList<Fragment> fragmentList) {
			this.fragmentList = fragmentList;
			notifyDataSetChanged();
		}

	}

	/**
	 * Recycles the starting page and its two neighbours. `position` is only set in `initData`, and
	 * when it is 0 nothing is recycled.
	 */
	public void rec() {
		if(position>0){
		if(fragmentList.size()>position+1&&fragmentList.get(position+1)!=null){
			((GalleryChatACFragment) fragmentList.get(position+1)).recycle();
		}
		
			if(fragmentList.size()>position&&fragmentList.get(position)!=null){
				((GalleryChatACFragment) fragmentList.get(position)).recycle();
			}
		
		if(fragmentList.size()>position-1&&fragmentList.get(position-1)!=null){
			((GalleryChatACFragment) fragmentList.get(position-1)).recycle();
		}
		}
	}

}
