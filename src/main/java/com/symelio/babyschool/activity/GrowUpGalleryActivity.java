/*
 * Pages full-screen through growth records, one GrowUpGalleryfragment per GrowUpEntity from the
 * "list" extra, starting at "pos". When the user reaches the second-to-last page of a list longer
 * than nine items, it requests the records that follow the last one's id. The callback parses them
 * into entities and appends them to list, and a Handler message then rebuilds every fragment and
 * gives the new list to the adapter. The volatile loading flag lets only one request run at a
 * time.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.entity.GrowUpEntity;
import com.symelio.babyschool.viewcomponent.zoom.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成长记录gallery浏览
 */
public class GrowUpGalleryActivity extends BaseActivity {

	@AbIocView(id = R.id.gallery)
	ViewPagerFixed viewPager;
	Context context;
	List<GrowUpEntity> list;
	MyFragmentPagerAdapter adapter;
	private ArrayList<Fragment> fragmentList;
	/**
	 * Set when a request starts and cleared in its callback or when starting it throws.
	 */
	private volatile boolean loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_growupgallery);
		context=this;
		// The list must be non-null, since initFragmentList reads its size straight away.
		list=(List<GrowUpEntity>) getIntent().getSerializableExtra("list");
		int pos=getIntent().getIntExtra("pos", 0);
		initFragmentList();
		adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pos);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// 翻到倒数第二页时加载更多
				if (list.size() > 9 && position == list.size() - 2) {
					loadMoreRecords();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	/**
	 * Reuses and clears the same ArrayList object, so the adapter holding this reference sees the
	 * change at once.
	 */
	private void initFragmentList() {
		if(fragmentList==null){
			fragmentList=new ArrayList<Fragment>();
		}
		fragmentList.clear();
		int j=list.size();  
		for(int i = 0; i < j; i++){  
			GrowUpGalleryfragment growUpGalleryfragment=new GrowUpGalleryfragment();
			Bundle data=new Bundle();
			// Each fragment receives its index and its own entity through its arguments.
			data.putInt("position", i);
			data.putSerializable("entity", list.get(i));
			growUpGalleryfragment.setArguments(data);
			fragmentList.add(growUpGalleryfragment); 
		} 
	}
	private void loadMoreRecords() {
		try {
			if (list.size() > 9 && !loading) {
				loading = true;
				// The request is keyed on the last record's id parsed as an int; a non-numeric id
				// throws here and the catch below clears loading.
				XHDBizProxy.loadMoreRecords(context,
						Integer.parseInt(list.get(list.size()-1).getId()),
						fileDownHandler, new AfterInvoker() {

							@Override
							protected void afterInvoker(int retVal, Object ret) {
								// New entities are appended to list; the fragments are rebuilt
								// and the adapter is notified through the handler.
								VOList lst = (VOList) ret;
								try {
									getGrowUpData(lst);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								loading = false;
								// The rebuild runs through the handler, on the thread the handler
								// is bound to, rather than inside this callback.
								fileDownHandler.sendEmptyMessage(0);
							}
						});
			}

		} catch (Exception e) {
			loading = false;
			e.printStackTrace();
		}
	}
	private void getGrowUpData(VOList lst) throws JSONException{
		for (int i = 0; i < lst.count(); i++) {
			CommonVO vo = lst.get(i);
			GrowUpEntity entity=new GrowUpEntity();
			String id=vo.getString("RECID");
			entity.setId(id);
			entity.setStates(vo.getString("STATUS"));
			String str = vo.getString("RECCONTENT");
			JSONObject json;
			try {
				// Records whose content is not valid JSON are skipped.
				json=new JSONObject(str);
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
			// The type letter picks the flag: "i" gives 2 (images), "a" gives 3, "v" gives 4, and
			// anything else gives 1 (plain text).
			if ("i".equals(json.optString("type"))) {
				entity.setFlag("2");
				// Only the number of comma-separated entries in msg is used: "a,b,c" reads the
				// url0, url1 and url2 fields.
				String[] paths=json.optString("msg").split(",");
				List<String>images=new ArrayList<String>();
				for (int j = 0; j < paths.length; j++) {
					images.add(vo.getString("url"+j));
				}
				entity.setImages(images);
				entity.setText(json.optString("desc"));
			}else if("a".equals(json.optString("type"))){
				entity.setFlag("3");
				entity.setText(json.optString("desc"));
				entity.setUrl(vo.getString("url0"));
				
			}else if ("v".equals(json.optString("type"))) {
				entity.setFlag("4");
				entity.setText(json.optString("desc"));
				entity.setUrl(vo.getString("url0"));
			}
			else {
				entity.setFlag("1");
				String content=json.optString("msg");
				entity.setText(content);
			}
			entity.setTime(vo.getString("rectime1"));
			entity.setDetailTime(vo.getString("rectime"));
			entity.setBy(vo.getString("RECORDER"));
			list.add(entity);
			
		}
	}
	/**
	 * Created during activity construction, so it is bound to the thread that builds the activity.
	 */
	Handler fileDownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			initFragmentList();
			adapter.setFragmentList(fragmentList);
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 适配器
	 */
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
			// A null list counts as zero pages.
			return fragmentList == null ? 0 : fragmentList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every item has to be a GrowUpGalleryfragment, or this cast fails.
			GrowUpGalleryfragment fragment = (GrowUpGalleryfragment) super.instantiateItem(container, position);
			return fragment;
		}

		/**
		 * Replaces the list and calls notifyDataSetChanged so the pager picks up the new count.
		 */
		public void setFragmentList(ArrayList<Fragment> fragmentList) {
			this.fragmentList = fragmentList;
			notifyDataSetChanged();
		}
	}

}
