/*
 * Shows a swipeable full-screen gallery of images and lets the user tick or untick each one in a
 * shared selection before sending or going back. onCreate picks the image list from the launch
 * extras, builds one GalleryACFragment per image into fragmentList, and hands that list to
 * MyFragmentPagerAdapter. As pages change, the listener updates the counter and check mark,
 * recycles bitmaps three pages away and loads the two pages on each side. Selection state lives in
 * Bimp.tempSelectBitmap, which selectedDataList aliases, and isShowOkBt must be rerun after each
 * change so the send button matches it.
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

public class WebChoiceImaGalleryActivity extends BaseActivity {
	@AbIocView(id = R.id.gallery)
	ViewPagerFixed viewPager;
	/**
	 * One fragment per entry of dataList, in the same order, so a pager index is also a dataList
	 * index; the adapter and the page listener both read this list.
	 */
	private ArrayList<Fragment> fragmentList;
	private static final int CACHE_IMAGES = 3; // 缓存图片数
	/**
	 * Index of the page shown; seeded from the "position" extra and kept current by onPageSelected
	 * so the choice click acts on the visible image.
	 */
	int position = 0;
	/**
	 * Read from the "type" extra: 1 browses the current selection, any other value browses the
	 * album at WebAlbumActivity.pack_position.
	 */
	int type = 1;
	List<ImageItem> dataList;
	@AbIocView(click = "OnClick", id = R.id.gallery_back)
	Button gallery_back;
	@AbIocView(click = "OnClick", id = R.id.send_button)
	Button send_button;
	@AbIocView(click = "OnClick", id = R.id.choice_layout)
	LinearLayout choice_layout;
	@AbIocView(id = R.id.choice_iv)
	ImageView choice_iv;
	@AbIocView(id = R.id.headerTitle)
	TextView headerTitle;
	@AbIocView(id = R.id.headview)
	RelativeLayout headview;
	@AbIocView(id = R.id.bottom_layout)
	RelativeLayout bottom_layout;
	private List<ImageItem> selectedDataList;
	Context context;
	MyFragmentPagerAdapter adapter;
	private BitmapCache cache = new BitmapCache();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery1);
		context = this;
		// Same list object as Bimp.tempSelectBitmap, not a copy, so membership checks here see
		// additions and removals made through either name.
		selectedDataList = Bimp.tempSelectBitmap;
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		type = intent.getIntExtra("type", 1);
		// A copy is taken when browsing the selection, so unticking an image removes it from the
		// selection but leaves its page in the pager and lets it be ticked again.
		if (type == 1) {
			dataList = new ArrayList<ImageItem>();
			dataList.addAll(Bimp.tempSelectBitmap);
		} else {
			dataList = WebAlbumActivity.contentList.get(
					WebAlbumActivity.pack_position).imageList;
		}

		// Counter is 1-based: position 2 of 10 images reads "3/10".
		headerTitle
				.setText((position + 1) + "/" + dataList.size());
		
		if (selectedDataList.contains(dataList.get(position))) {
			choice_iv.setImageResource(R.drawable.xiao_check_s);
		} else {
			choice_iv.setImageResource(R.drawable.xiao_check);
		}

		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int id) {
						position = id;
						headerTitle.setText(position+1+"/"+
								dataList.size());
						if (selectedDataList.contains(dataList.get(id))) {
							choice_iv.setImageResource(R.drawable.xiao_check_s);
						} else {
							choice_iv.setImageResource(R.drawable.xiao_check);
						}
						// Frees the page three ahead when it exists; with 10 pages and id 5, page
						// 8 is recycled.
						if (fragmentList.size() > id + CACHE_IMAGES) {
							if (fragmentList.get(id + CACHE_IMAGES) != null) {
								((GalleryACFragment) fragmentList.get(id
										+ CACHE_IMAGES)).recycle();
							}
						}
						// Frees the page three behind; runs from page 3 up, so page 0 is
						// freed on page 3.
						if (id >= CACHE_IMAGES) {
							if (fragmentList.get(id - CACHE_IMAGES) != null) {
								((GalleryACFragment) fragmentList.get(id
										- CACHE_IMAGES)).recycle();
							}
						}
						// Walks back while i > position - 3, so only the two previous pages load;
						// at position 5 that is pages 4 and 3, at position 1 just page 0.
						for (int i = position - 1; i >= 0; i--) {
							if (i > position - CACHE_IMAGES) {
								GalleryACFragment caf = (GalleryACFragment) fragmentList
										.get(i);
								caf.loadBmp(dataList.get(i)
										.getImagePath());
							} else {
								break;
							}
						}
						// Same window forward: at position 5 pages 6 and 7 load, and the size
						// bound stops it at the last page.
						for (int i = position + 1; i < fragmentList.size(); i++) {
							if (i < position + CACHE_IMAGES) {
								GalleryACFragment caf = (GalleryACFragment) fragmentList
										.get(i);
								caf.loadBmp(dataList.get(i)
										.getImagePath());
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
		// A tap toggles header and bottom bar together, keyed on the header's visibility.
		viewPager.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (headview.getVisibility() == View.GONE) {
					headview.setVisibility(v.VISIBLE);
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
		// Must run before the adapter is built, since the adapter keeps this list and reads its
		// size as the page count.
		initFragmentList();
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentList);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
		// Keeps two pages either side alive in the pager, matching the two-page load window in
		// onPageSelected.
		viewPager.setOffscreenPageLimit(2);
		isShowOkBt();
	}

	/**
	 * Label shows the selection count over PublicWay.num, e.g. 2 selected of 9 gives "发送(2/9)";
	 * the button is clickable only when at least one image is selected.
	 */
	public void isShowOkBt() {
		// Falls back to a direct lookup if the injected field is still null.
		if (send_button == null)
			send_button = (Button) findViewById(R.id.send_button);
		if (Bimp.tempSelectBitmap.size() > 0) {
			send_button.setText("发送" + "("
					+ Bimp.tempSelectBitmap.size() + "/"+PublicWay.num+")");
			send_button.setClickable(true);
			send_button.setTextColor(context.getResources().getColor(R.color.violet1));
			send_button.setBackgroundResource(R.drawable.ima_send_select);
		} else {
			send_button.setText("发送" + "("+Bimp.tempSelectBitmap.size() + "/"+PublicWay.num+")");
			send_button.setClickable(false);
			send_button.setBackgroundResource(R.drawable.rightu);
			send_button.setTextColor(context.getResources().getColor(R.color.white));
		}
	}

	/**
	 * Serves pre-built fragments; instantiateItem casts to GalleryACFragment, so every entry must
	 * be one.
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
			GalleryACFragment fragment = (GalleryACFragment) super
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
		int j = dataList.size();
		for (int i = 0; i < j; i++) {
			// All fragments share the activity's single BitmapCache; each gets its index and image
			// path as arguments.
			GalleryACFragment galleryACFragment = new GalleryACFragment(cache);
			Bundle data = new Bundle();
			data.putInt("position", i);
			data.putSerializable("path", dataList.get(i).getImagePath());
			galleryACFragment.setArguments(data);
			fragmentList.add(galleryACFragment);
		}
	}

	/**
	 * The annotated back, send and choice views name this method as their click handler, so its
	 * name and signature must stay as they are.
	 */
	public void OnClick(View v) throws Exception {
		switch (v.getId()) {
		case R.id.gallery_back:
			Intent intent1 = new Intent();
			intent1.putExtra("type", 0);
			// Both exits return RESULT_OK; the "type" extra tells the caller which ran: 0 for
			// back, 1 for send.
			setResult(RESULT_OK, intent1);
			this.finish();
			break;
		case R.id.send_button:
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			setResult(RESULT_OK, intent);
			this.finish();
			break;
		case R.id.choice_layout:
			// 选择相片
			boolean isChecked = selectedDataList.contains(dataList
					.get(position));
			if (!isChecked) {
				// Adding is refused only once more than nine are selected, so a selection of nine
				// still accepts a tenth.
				if (selectedDataList.size() > 9) {
					ToastUtil.showShort(this, "超过可选张数");
				} else if (!selectedDataList.contains(dataList
						.get(position))) {
					Bimp.tempSelectBitmap.add(dataList
							.get(position));
					choice_iv
							.setImageResource(R.drawable.xiao_check_s);
				}
			} else {
				// remove matches by equals, dropping the first selected entry equal to this image.
				choice_iv.setImageResource(R.drawable.xiao_check);
				Bimp.tempSelectBitmap
						.remove(dataList.get(position));
			}
			// Refreshes the send button after every toggle, whichever branch ran.
			isShowOkBt();
			break;
		default:
			break;
		}
	}
}
