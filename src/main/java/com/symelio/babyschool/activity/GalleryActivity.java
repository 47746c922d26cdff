/*
 * Hosts a ViewPager of GalleryACFragment pages for previewing images and toggling which of them
 * are selected for sending. onCreate picks the image list from the intent's "type", builds one
 * fragment per image, and keeps the "current/total" title and the check mark in step with the
 * page. The selection is held in the shared Bimp.tempSelectBitmap list, which selectedDataList
 * aliases, and isShowOkBt redraws the send button from its size. On each page change, pages
 * exactly CACHE_IMAGES away release their bitmaps while nearer neighbours are asked to load
 * theirs. Back and send both finish with RESULT_OK, and the result's "type" extra tells the caller
 * which one was pressed.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.entity.ImageItem;
import com.symelio.babyschool.util.Bimp;
import com.symelio.babyschool.util.BitmapCache;
import com.symelio.babyschool.util.PublicWay;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.viewcomponent.zoom.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity {
	/**
	 * click = "OnClick" names the method below as the click handler for the annotated view.
	 */
	@AbIocView(click = "OnClick",id = R.id.gallery_back)
	Button	gallery_back;
	@AbIocView(id = R.id.headview)
	RelativeLayout headview;

	@AbIocView(id = R.id.headerTitle)
	TextView headerTitle;
	
	@AbIocView(id = R.id.bottom_layout)
	RelativeLayout bottom_layout;
	
	@AbIocView(id = R.id.gallery)
	ViewPagerFixed viewPager;
	@AbIocView(click = "OnClick",id = R.id.choice_layout)
	LinearLayout choice_layout;
	@AbIocView(click = "OnClick",id = R.id.send_button)
	Button send_button;
	@AbIocView(id = R.id.choice_iv)
	ImageView choice_iv;
	
	
	int position=0;
	int type=1;
	private ArrayList<Fragment> fragmentList;
	Context	context;
	private List<ImageItem> selectedDataList;
	List<ImageItem> dataList;
	/**
	 * Distance in pages: on each page change, neighbours nearer than this are loaded and the pages
	 * exactly this far away are recycled.
	 */
	private static final int CACHE_IMAGES=3;
	/**
	 * One cache instance is handed to every fragment built in initFragmentList.
	 */
	private BitmapCache cache = new BitmapCache();
	MyFragmentPagerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery1);
		context = this;
		// Aliases the shared selection list, so additions and removals through
		// Bimp.tempSelectBitmap show up in the contains checks here.
		selectedDataList = Bimp.tempSelectBitmap;
		position = getIntent().getIntExtra("position", 0);
		type = getIntent().getIntExtra("type", 1);
		// Type 1 browses a copy of the current selection, so unselecting a picture does not remove
		// its page; any other type browses the chosen album folder's own list.
		if(type==1){
			dataList = new ArrayList<ImageItem>();
			dataList.addAll(Bimp.tempSelectBitmap);
		}else{
			dataList = AlbumActivity.contentList.get(AlbumActivity.pack_position).imageList;
		}
		
		// The title is one-based, e.g. position 0 of 5 images shows "1/5".
		headerTitle.setText((position+1)+"/"+dataList.size());
		if(selectedDataList.contains(dataList.get(position))){
			choice_iv.setImageResource(R.drawable.xiao_check_s);
		}else{
			choice_iv.setImageResource(R.drawable.xiao_check);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				position = arg0;
				headerTitle.setText((position+1)+"/"+dataList.size());
				if(selectedDataList.contains(dataList.get(arg0))){
						choice_iv.setImageResource(R.drawable.xiao_check_s);
					}else{
						choice_iv.setImageResource(R.drawable.xiao_check);
					}
				// Only pages exactly CACHE_IMAGES away are recycled: selecting page 5 recycles
				// page 8 when there are more than 8 pages, and page 2 because 5 is greater than 3.
				if(fragmentList.size()>(arg0+CACHE_IMAGES)&& fragmentList.get(arg0+CACHE_IMAGES)!=null){
					((GalleryACFragment)fragmentList.get(arg0+CACHE_IMAGES)).recycle();
				}
				if(arg0>CACHE_IMAGES && fragmentList.get(arg0-CACHE_IMAGES)!=null){
					((GalleryACFragment)fragmentList.get(arg0-CACHE_IMAGES)).recycle();
				}
				
				GalleryACFragment caf ;
				 // Next, pages less than CACHE_IMAGES away on each side load their images: from
				 // page 5 that is 4 and 3, then 6 and 7 if they exist.
				 int i=position-1 ;
                 while(i>=0 && i>position-CACHE_IMAGES){
                    caf = (GalleryACFragment) fragmentList.get(i);
                    caf.loadBmp(dataList.get(i).getImagePath());
                    i--;
                 }
                 i=position+1;
                 while( i<fragmentList.size() && i<position+CACHE_IMAGES){
                     caf = (GalleryACFragment) fragmentList.get(i);
                     caf.loadBmp(dataList.get(i).getImagePath());
                     i++;
                 }

				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the pager toggles the header and bottom bar together.
				if(headview.getVisibility() == View.GONE){
					headview.setVisibility(View.VISIBLE);
					bottom_layout.setVisibility(View.VISIBLE);
				}else{
					headview.setVisibility(View.GONE);
					bottom_layout.setVisibility(View.GONE);
				}
			}
		});
		viewPager.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		initFragmentList();
		adapter=new MyFragmentPagerAdapter(
				 this.getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
		// 当前页面的左侧与右侧的咋少预加载页数
		viewPager.setOffscreenPageLimit(2);
		isShowOkBt();
	}

	/**
	 * The label always reads "发送(count/limit)", e.g. 2 selected with a limit of 9 gives "发送(2/9)";
	 * the button is clickable and highlighted only while at least one image is selected.
	 */
	public void isShowOkBt() {
		// Looks the button up again if injection left the field null.
		if (send_button == null) {
			send_button = (Button) findViewById(R.id.send_button);
		}
		if (Bimp.tempSelectBitmap.size() > 0) {
			send_button
					.setText("发送(" + Bimp.tempSelectBitmap.size()
							+ "/"
							+ PublicWay.num + ")");
			send_button.setClickable(true);
			send_button.setTextColor(context.getResources()
					.getColor(R.color.violet1));
			send_button.setBackgroundResource(R.drawable.ima_send_select);
		} else {
			send_button
					.setText("发送(" + Bimp.tempSelectBitmap.size()
							+ "/" + PublicWay.num + ")");
			send_button.setClickable(false);
			send_button.setBackgroundResource(R.drawable.rightu);
			send_button.setTextColor(context.getResources().getColor(
					R.color.white));

		}
	}
	/**
	 * Builds one fragment per image in dataList order, so fragment index i always matches dataList
	 * index i, which onPageSelected relies on.
	 */
	private void initFragmentList(){
		if(fragmentList==null)
			fragmentList=new ArrayList<Fragment>();
		fragmentList.clear();

		int j = dataList.size();
		GalleryACFragment galleryACFragment;
		for (int i = 0; i < j; i++) {
			galleryACFragment=new GalleryACFragment(cache);
			Bundle bundle=new Bundle();
			bundle.putInt("position", i);
			// The path is stored with putSerializable and read back in the fragment with
			// getString, which works because the value is a String.
			bundle.putSerializable("path", dataList.get(i).getImagePath());
			galleryACFragment.setArguments(bundle);
			fragmentList.add(galleryACFragment);
		}
	}
	public void OnClick(View v) throws Exception {
		Intent intent;
		switch (v.getId()) {
		case R.id.gallery_back:
			intent = new Intent();
			intent.putExtra("type", 0);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.send_button:
			intent= new Intent();
			intent.putExtra("type", 1);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.choice_layout:
			// The check area toggles the current image: selecting adds it to the shared list,
			// unselecting removes it, and the send button is refreshed either way.
			boolean isChecked= selectedDataList.contains(dataList.get(position));
			if (!isChecked) {
					// Adding is refused once PublicWay.num items are selected, as in the album grid.
					if(selectedDataList.size()>=PublicWay.num){
						ToastUtil.showShort(this, "超过可选张数");
					}else {
						if (!selectedDataList.contains(dataList.get(position))) {
							Bimp.tempSelectBitmap.add(dataList.get(position));
							choice_iv.setImageResource(R.drawable.xiao_check_s);
						}
					}
			} else {
				choice_iv.setImageResource(R.drawable.xiao_check);
				Bimp.tempSelectBitmap.remove(dataList.get(position));
			}
			isShowOkBt();
			break;
		default:
			break;
		}
	}
	 // ViewPager适配器
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    	/**
    	 * Holds the same list object as the activity's fragmentList.
    	 */
    	private List<Fragment> fragmentList;
        public MyFragmentPagerAdapter(FragmentManager fm,List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }
    
        @Override
        public Fragment getItem(int position) {
        	return fragmentList.get(position);
        }
    
        @Override
        public int getCount() {
        	 return (fragmentList == null ) ? 0 : fragmentList.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	// The cast requires every item in the list to be a GalleryACFragment.
        	GalleryACFragment fragment=(GalleryACFragment) super.instantiateItem(container, position);
        	return fragment;
        }
        /**
         * Swaps in the new list and notifies the pager so it rereads the page count.
         */
        public void setFragmentList(ArrayList<Fragment> fragmentList) {
            this.fragmentList = fragmentList;
            notifyDataSetChanged();
        }
    }
}
