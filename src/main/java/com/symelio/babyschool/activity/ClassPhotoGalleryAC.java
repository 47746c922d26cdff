/*
 * Shows pictures full screen in a swipeable pager, one fragment per path in the launch extra
 * "list", opening on page "pos". All fragments share one BitmapCache, and pages two away from the
 * selected one are recycled to free memory. Fragments report clicks as codes: 10000 closes, 10001
 * returns the indexes held in ints as RESULT_OK, and any other value toggles that index in ints.
 * The back key closes without a result, as code 10000 does.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.util.BitmapCache;
import com.symelio.babyschool.viewcomponent.zoom.ViewPagerFixed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ClassPhotoGalleryAC extends BaseActivity {
	@AbIocView(id = R.id.gallery)
    ViewPagerFixed viewPager;
    MyFragmentPagerAdapter adapter;
    Context context;
    private ArrayList<Fragment> fragmentList;
    List<String> list = new ArrayList<String>();
    int position = 0;
    int type =1;
    String msgid="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_chat_gallery1);
        context = this;
        // "list" must be present because initFragmentList reads its size; "pos" defaults to the
        // first page.
        position = getIntent().getIntExtra("pos", 0);
        list = getIntent().getStringArrayListExtra("list");
        initFragmentList();
        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // 回收图片的内存占用
            if (fragmentList.size()>position+2){
            	if (fragmentList.get(position+2)!=null)
            	((ClassPhoneGalleryACFragment) fragmentList.get(position + 2)).recycle();
            }
            if (position>1){
            	if (fragmentList.get(position-2)!=null)
            	((ClassPhoneGalleryACFragment) fragmentList.get(position - 2)).recycle();
            }
                
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    
	/**
	 * One cache handed to every page fragment.
	 */
	private BitmapCache cache = new BitmapCache();
	private void initFragmentList() {
        if (fragmentList == null) {
            fragmentList = new ArrayList<Fragment>();
        }
        // Rebuilt from scratch, so a second call does not duplicate pages.
        fragmentList.clear();
        ClassPhoneGalleryACFragment fragment;
        int j=list.size();
        for (int i = 0; i < j; i++) {
            fragment = new ClassPhoneGalleryACFragment(cache);
            fragment.setOnFragmentClickListener(new ClassPhoneGalleryACFragment.OnFragmentClickListener() {
				@Override
				public void onClick(int position) {
					// 10000 关闭, 10001 返回所选位置, 其他值切换该位置的选中状态
					if (position == 10000) {
						// Sorted largest index first, then closed with no result set.
						Collections.sort(ints, new Comparator<Integer>() {
							@Override
							public int compare(Integer lhs, Integer rhs) {
								return rhs.compareTo(lhs);
							}
						});
						finish();
					}else if (position == 10001) {

						Intent intent = new Intent();
						// The cast holds because ints is created as an ArrayList.
						intent.putIntegerArrayListExtra("list", (ArrayList<Integer>)ints);
						setResult(RESULT_OK, intent);
					finish();
				}else {
					// Removing by a boxed Integer deletes that value, not the element at that
					// index.
					if (ints.contains(position))
						ints.remove((Integer) position);
					else
						ints.add(position);
				}
				}
			});
            Bundle args = new Bundle();
            args.putInt("position", i);
            args.putInt("count", list.size());
            args.putSerializable("path", list.get(i));
            fragment.setArguments(args);
            fragmentList.add(fragment);
        }
    }
   
public String getFileName(String pathandname){
	       
    // Returns the text after the last '/', so "a/b/c.jpg" gives "c.jpg", or null when there is no
    // '/'.
    int start=pathandname.lastIndexOf("/");
    if(start!=-1){
            return pathandname.substring(start+1,pathandname.length());
    }else {
            return null;
    }
}

    public void OnClick(View v) throws Exception{
        switch (v.getId()){
            default:
                return;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the first back press acts; repeats from a held key go to the superclass.
    	if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount()==0)){
    		  Collections.sort(ints, new Comparator<Integer>() {
    				@Override
    				public int compare(Integer lhs, Integer rhs) {
    					return rhs.compareTo(lhs);
    				}
    			});
				finish();
    		  return true;
    		 }else{
    		  return super.onKeyDown(keyCode, event);
    		 }

    }
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;

        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return null == fragmentList ? 0 : fragmentList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast needs every page to be a ClassPhoneGalleryACFragment, which
            // initFragmentList ensures.
            ClassPhoneGalleryACFragment fragment = (ClassPhoneGalleryACFragment) super.instantiateItem(container, position);
            return fragment;
        }

        public void setFragmentList(ArrayList<Fragment> fragmentList) {
            this.fragmentList = fragmentList;
            notifyDataSetChanged();
        }

    }
    public void rec(){
    	// Uses the start page from the intent, since onPageSelected's parameter shadows this field
    	// and never updates it; with position 4 it recycles pages 5, 4 and 3 where they exist.
    	if (position>0){
    		if (fragmentList.size()>position+1){
    			if (fragmentList.get(position+1)!=null)
    			((ClassPhoneGalleryACFragment) fragmentList.get(position + 1)).recycle();
    		}
    		if (fragmentList.size()>position){
    			if (fragmentList.get(position)!=null)
    				((ClassPhoneGalleryACFragment) fragmentList.get(position)).recycle();
    		}
    		if (fragmentList.size()>position-1){
    			if (fragmentList.get(position-1)!=null)
    				((ClassPhoneGalleryACFragment) fragmentList.get(position - 1)).recycle();
    		}
    	}
    }
	/**
	 * Indexes toggled by fragment clicks, sent back by code 10001.
	 */
	List<Integer> ints = new ArrayList<Integer>();
}
