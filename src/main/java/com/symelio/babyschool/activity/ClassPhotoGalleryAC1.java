/*
 * Shows images one per page in a full-screen pager and lets the user add or remove each image from
 * the shared selection list Bimp.tempSelectBitmap. The pages come from a copy of that selection
 * (type 1) or from the image list of the album chosen in ClassPhotoAlbumActivity. onCreate reads
 * position and type from the intent and builds one GalleryACFragment per image, all sharing one
 * BitmapCache. The page listener then updates the counter and check mark and tells nearby
 * fragments to load or recycle their bitmaps. OnClick edits the static selection list directly, so
 * other screens reading Bimp.tempSelectBitmap see the change.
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
import com.symelio.babyschool.viewcomponent.zoom.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览
 */
public class ClassPhotoGalleryAC1 extends BaseActivity {
	@AbIocView(id = R.id.gallery)
	ViewPagerFixed viewPager;
	@AbIocView(click = "OnClick", id = R.id.gallery_back)
	Button gallery_back;
	@AbIocView(click = "OnClick", id = R.id.send_button)
	Button send_button;
	@AbIocView(click = "OnClick", id = R.id.choice_layout)
	LinearLayout choice_layout;
	@AbIocView(id = R.id.choice_iv)
	ImageView choice_iv;
	@AbIocView(id = R.id.bottom_layout)
	RelativeLayout bottom_layout;
	@AbIocView(id = R.id.headview)
	RelativeLayout headview;
	@AbIocView(id = R.id.headerTitle)
	TextView headerTitle;
	
	int position = 0;
	Context context;
	
	//1 浏览已选图片  其他 浏览相册图片
	int type = 1;
	
	//已选图片
	private List<ImageItem> selectedDataList;
	
	//当前浏览的图片集合
	List<ImageItem> dataList;
	
	private ArrayList<Fragment> fragmentList;
	
	
    private BitmapCache cache ;
	
	MyFragmentPagerAdapter adapter;
	
	/**
	 * Page distance for bitmap work: when page 5 is selected, pages 8 and 2 are recycled and pages
	 * 4, 3, 6 and 7 are loaded.
	 */
	private static final int CACHE_IMAGES = 3;  // 缓冲图片
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery1);
		
		cache = new BitmapCache();
		context = this;
		
		// Aliases the static list rather than copying it, so contains checks see changes made by
		// OnClick at once.
		selectedDataList = Bimp.tempSelectBitmap;
		
		position = getIntent().getIntExtra("position", 0);
		type = getIntent().getIntExtra("type", 1);
		
		// Type 1 browses a copy, so removing an image from the selection does not shrink the pages
		// whose fragments were built from this list.
		if(type == 1){
			dataList = new ArrayList<ImageItem>();
			dataList.addAll(Bimp.tempSelectBitmap);
		}else{
			// Relies on ClassPhotoAlbumActivity's static contentList and pack_position being set
			// before this screen starts.
			dataList = ClassPhotoAlbumActivity.contentList.get(ClassPhotoAlbumActivity.pack_position).imageList;
		}
		
		//只预览，不显示发送按钮
		send_button.setVisibility(View.GONE);
		// The counter is 1-based, e.g. position 0 of 5 images shows "1/5". dataList must be
		// non-empty and position a valid index, or get throws on the next line.
		headerTitle.setText((position + 1) + "/" + dataList.size());
		
		if(selectedDataList.contains(dataList.get(position))){
			choice_iv.setImageResource(R.drawable.xiao_check_s);
		}else{
			choice_iv.setImageResource(R.drawable.xiao_check);
		}
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				position = index;
				headerTitle.setText((position + 1) + "/" + dataList.size());
				
				if(selectedDataList.contains(dataList.get(index))){
					choice_iv.setImageResource(R.drawable.xiao_check_s);
				}else{
					choice_iv.setImageResource(R.drawable.xiao_check);
				}
				
				// Recycles the fragment three pages ahead, but only if the list reaches that far.
				if(fragmentList.size() > index + CACHE_IMAGES
						&& fragmentList.get(index + CACHE_IMAGES) != null){
					((GalleryACFragment)fragmentList.get(index + CACHE_IMAGES)).recycle();
				}
				// Uses a strict greater-than, so selecting page 3 does not recycle page 0.
				if(index > CACHE_IMAGES && fragmentList.get(index - CACHE_IMAGES) != null){
					((GalleryACFragment)fragmentList.get(index - CACHE_IMAGES)).recycle();
				}
				// Loads at most the two pages before the current one, stopping at page 0.
				for (int i = position - 1; i >= 0 && i > position - CACHE_IMAGES; i--) {

					GalleryACFragment caf = (GalleryACFragment) fragmentList.get(i);
					caf.loadBmp(dataList.get(i).getImagePath());
				}
				// Loads at most the two pages after the current one, bounded by the fragment
				// count.
				for (int i = position + 1; i < fragmentList.size()
						&& i < position + CACHE_IMAGES; i++) {

					GalleryACFragment caf = (GalleryACFragment) fragmentList.get(i);
					caf.loadBmp(dataList.get(i).getImagePath());
				}
			}
			@Override
			public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// A tap toggles the header and bottom bar together, keyed on the header's visibility.
		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(headview.getVisibility()==View.GONE){
					headview.setVisibility(View.VISIBLE);
					bottom_layout.setVisibility(View.VISIBLE);
				} else {
					headview.setVisibility(View.GONE);
					bottom_layout.setVisibility(View.GONE);
				}
			}
		});
		viewPager.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		// The fragments must exist before the adapter is built, because the adapter keeps this
		// same list reference.
		initFragmentList();
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentList);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
		// Keeps two pages attached on each side, the same range the page listener loads.
		viewPager.setOffscreenPageLimit(2);
		isShowOkBt();
	}
	
	/**
	 * Labels the button with the shared selection count, e.g. "发送(2)", and makes it clickable only
	 * when that count is above zero. The null check re-finds the view if injection did not set it.
	 */
	public void isShowOkBt() {
		if(send_button == null)
			send_button = (Button)findViewById(R.id.send_button);
		if (Bimp.tempSelectBitmap.size() > 0) {
			send_button.setText("发送"+"("+Bimp.tempSelectBitmap.size()+")");
			send_button.setClickable(true);
			send_button.setTextColor(context.getResources().getColor(R.color.violet1));
			send_button.setBackgroundResource(R.drawable.ima_send_select);
		} else {
			send_button.setText("发送"+"("+Bimp.tempSelectBitmap.size()+")");
			send_button.setClickable(false);
			send_button.setBackgroundResource(R.drawable.rightu);
			send_button.setTextColor(context.getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * Creates one fragment per image, with its index and path as arguments. Clearing first keeps a
	 * repeated call from adding duplicates.
	 */
	private void initFragmentList(){
		if(fragmentList == null){
			fragmentList = new ArrayList<Fragment>();
		}
		fragmentList.clear();
		int j = dataList.size();
		for(int i = 0 ;i < j ;i++){
				GalleryACFragment galleryACFragment = new GalleryACFragment(cache);
				Bundle data = new Bundle();
				data.putInt("position", i);
				data.putSerializable("path", dataList.get(i).getImagePath());
				galleryACFragment.setArguments(data);
				fragmentList.add(galleryACFragment);
		}
	}
	
	/**
	 * Back returns RESULT_OK with type 0. The choice row toggles the current page's image in the
	 * shared selection and then refreshes the button label.
	 */
	public void OnClick(View v) throws Exception {
		switch (v.getId()) {
		case R.id.gallery_back:
			Intent intent1 = new Intent();
			intent1.putExtra("type", 0);
			setResult(RESULT_OK, intent1);
			finish();
			break;
		case R.id.choice_layout :
			boolean isChecked = selectedDataList.contains(dataList.get(position));
			if(!isChecked){
				if (!selectedDataList.contains(dataList.get(position))) {
					Bimp.tempSelectBitmap.add(dataList.get(position));
					choice_iv.setImageResource(R.drawable.xiao_check_s);
				}
			}else{
				choice_iv.setImageResource(R.drawable.xiao_check);
				
				// Removal matches the item by equals, so only an entry equal to the current page's
				// item is removed.
				Bimp.tempSelectBitmap.remove(dataList.get(position));
			}
			isShowOkBt();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fragment 存放适配器
	 */
	public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Holds the same list object the activity built. setFragmentList swaps it and notifies the
		 * pager.
		 */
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
			// A null list yields zero pages instead of throwing.
			return fragmentList == null ? 0 : fragmentList.size();
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The cast assumes every page fragment is a GalleryACFragment, as initFragmentList
			// creates.
			GalleryACFragment fragment = (GalleryACFragment) super.instantiateItem(container, position);
			return fragment;
		}
		public void setFragmentList(ArrayList<Fragment> fragmentList){
			this.fragmentList = fragmentList;
			this.notifyDataSetChanged();
		}
	}
}
