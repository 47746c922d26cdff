/*
 * Lets the user pick message recipients from a grouped contact list, or from search results that
 * replace the list while text is entered. Selected people are kept in the static
 * `Constantss.selectList`, whose size drives the confirm button. When the intent carries a "msg"
 * extra, confirming forwards that message to every selected recipient. Otherwise confirming just
 * finishes and leaves the selection for the caller. Back, whether the key or the icon, clears the
 * selection and returns `RESULT_OK`.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.ChoiceAdapter;
import com.symelio.babyschool.adapter.SearchChoiceAdapter;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.entity.FriendEntity;
import com.symelio.babyschool.entity.FriendGroupEntity;
import com.symelio.babyschool.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择收件人
 */
public class ChoseActivity extends BaseActivity {

	Context context;
	@AbIocView(id = R.id.back_iv, click = "OnClick")
	ImageView back;
	@AbIocView(id = R.id.right_Btn, click = "OnClick")
	Button ok_btn;
	
	@AbIocView(id = R.id.search_et)
	EditText search_et;// 搜索框
	@AbIocView(id=R.id.cha_iv,click="OnClick")
	ImageView cha_iv;
	@AbIocView(id = R.id.search_listView, itemClick = "itemClick")
	ListView search_listView;// 搜索结果
	@AbIocView(id = R.id.listView, itemClick = "itemClick")
	ExpandableListView listView;// 列表
	@AbIocView(id = R.id.title_tv)
	TextView title_tv;// 标题
	ChoiceAdapter adapter;
	SearchChoiceAdapter searchChoiceAdapter;
	
	/**
	 * 好友分组列表
	 */
	List<FriendGroupEntity> listTxl = new ArrayList<FriendGroupEntity>();
	
	   

	List<FriendEntity> searchlist = new ArrayList<FriendEntity>();
	/**
	 * Set only when the intent has a "msg" extra, and it decides what the confirm button does.
	 */
	boolean zhuanfa = false;
	String msg = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice);
		context = this;
		title_tv.setText("选择收件人");
		// 是否是转发的请求
		if (getIntent().getStringExtra("msg") != null) {
			zhuanfa = true;
			msg = getIntent().getStringExtra("msg");
		}
		// Loads `listTxl` before `ChoiceAdapter` is created with it.
		init();
		
		adapter = new ChoiceAdapter(context, listTxl);
		// The count passed here is ignored, because `initOKBtn` reads the shared selection list
		// instead.
		adapter.setOnCountClickListener(new ChoiceAdapter.OnCountClickListener() {

			@Override
			public void onClick(int count) {

				initOKBtn();

			}
		});
		searchChoiceAdapter = new SearchChoiceAdapter(context, searchlist);

		searchChoiceAdapter
				.setOnCountClickListener(new SearchChoiceAdapter.OnCountClickListener() {

					@Override
					public void onClick(int count, String persionId,
							String groupId, boolean is_check) {

						initOKBtn();

						// Mirrors a selection made in search results onto the grouped list. Ids
						// are compared without their part from the first "@", so "abc@x" matches
						// "abc". The loops do not stop at a match, so a member listed in several
						// groups is updated in each one.
						for (int i = 0; i < listTxl.size(); i++) {
							FriendGroupEntity friendGroupEntity = listTxl
									.get(i);
							List<FriendEntity> fList = friendGroupEntity
									.getFriendList();
							for (int j = 0; j < fList.size(); j++) {
								FriendEntity friendEntity = fList.get(j);
								
								
								String aString=friendEntity.getPersonId();
								String aString2=persionId;
								
								// The index must be greater than 0, so an id starting with "@" is
								// compared whole.
								int sdot = aString.indexOf("@");
								if (sdot > 0) {
									aString = aString.substring(0, sdot);
								}
								sdot=aString2.indexOf("@");
								if (sdot > 0) {
									aString2 = aString2.substring(0, sdot);
								}
								
								if (aString.equals(aString2)) {
									listTxl.get(i).getFriendList().get(j)
											.setIs_choice(is_check);
									adapter.addOrDeleteFriend(persionId,
											is_check, i, j);
								} else {
									persionId.equals(friendEntity.getPersonId());
								}


							}
						}
					}
				});

		search_listView.setAdapter(searchChoiceAdapter);
		
		listView.setAdapter(adapter);
		int groupCount = listView.getCount();

		for (int i = 0; i < groupCount; i++) {

			try{
			if("1".equals(listTxl.get(i).getIs_temp())){
			}
			}catch(Exception e){
				
			}
		}
		// 搜索框添加TextWatcher监听事件
		search_et.addTextChangedListener(watcher);

	}

	/**
	 * 根据已选人数更新确定按钮
	 */
	private void initOKBtn() {
		// With zero selected, the button shows a plain label, uses the unselected style and stops
		// taking clicks. With 3 selected, it reads "确定(3)".
		int count = Constantss.selectList.size();
		if (count > 0) {

			ok_btn.setText("确定(" + count + ")");
			ok_btn.setBackgroundResource(R.drawable.ima_ok_select);
			ok_btn.setTextColor(getResources().getColor(R.color.right_c));
			ok_btn.setClickable(true);
		} else {
			ok_btn.setText("确定");
			ok_btn.setBackgroundResource(R.drawable.rightu);
			ok_btn.setTextColor(getResources().getColor(R.color.right_c_u));
			ok_btn.setClickable(false);
		}
	}

	/**
	 * 初始化发送消息的收件人列表
	 */
	private void init() {
		// If any step throws, the groups added so far stay in `listTxl` and a toast reports the
		// failure.
		try {
			VOList lst = XHDBizProxy.listReceivers(context);
			
			if (lst != null) {
				for (int i = 0; i < lst.count(); i++) {
					CommonVO vo = lst.get(i);
					FriendGroupEntity groupEntity = new FriendGroupEntity();
					groupEntity.setGroupId(vo.getString("GROUPID"));
					groupEntity.setGroupName(vo.getString("TITLE"));
					groupEntity.setIs_temp(vo.getString("ISTEMP"));
					groupEntity
							.setSortid(vo.getString("SORTID"));
					
					// Groups whose SORTID is "0" are not shown. A missing SORTID is not equal to
					// "0", so that group is kept.
					if (!"0".equals(groupEntity.getSortid())) {
						listTxl.add(groupEntity);
					}

					List<FriendEntity> friendEntities = new ArrayList<FriendEntity>();
					groupEntity.setFriendList(friendEntities);
					VOList subData = vo.getSubData();
					for (int j = 0; j < subData.count(); j++) {
						FriendEntity friendEntity = new FriendEntity();
						CommonVO cVo = subData.get(j);
						friendEntity.setGroup_id(cVo.getString("GID"));
						friendEntity.setPersonId(cVo.getString("MEMBERID"));
						friendEntity.setPersonName(cVo.getString("MEMBERNAME"));
						// Members take their SORTID from the parent group, so the filter below
						// drops every member of a group with sort id "0".
						friendEntity.setSortid(vo.getString("SORTID"));
						
						if (!"0".equals(friendEntity.getSortid())) {
							friendEntities.add(friendEntity);

						 }
					}

				}
			}

		} catch (Exception e1) {

			e1.printStackTrace();
			ToastUtil.showLong(context, "加载收件人失败");
		}
		

	}

	/**
	 * 初始化搜索结果
	 * 
	 * @param key
	 */
	private void initSearch(String key) {
		// Appends to `searchlist` without clearing it, and the watcher clears it before each call.
		// If the lookup throws, the entries added so far remain and a toast is shown.
		try {

			VOList lst = XHDBizProxy.searchTxl(key);
			for (int j = 0; j < lst.count(); j++) {
				FriendEntity friendEntity = new FriendEntity();
				CommonVO vo = lst.get(j);
				friendEntity.setGroup_id(vo.getString("GID"));
				friendEntity.setPersonId(vo.getString("MEMBERID"));
				friendEntity.setPersonName(vo.getString("MEMBERNAME"));
				searchlist.add(friendEntity);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			ToastUtil.showLong(context, "搜索失败");
		}
	}

	/**
	 * 搜索的TextWatcher
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Empty text restores the grouped view and hides the clear icon. Any other text reruns
			// the search on every edit.
			if (search_et.getText().toString().equals("")) {
				cha_iv.setVisibility(View.GONE);
				search_listView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);

				adapter.setList(listTxl);

				searchlist.clear();
			} else {
				cha_iv.setVisibility(View.VISIBLE);
				search_listView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);

				searchlist.clear();
				initSearch(search_et.getText().toString());
			}
			// Runs in both branches, so clearing the text also leaves the search adapter with an
			// empty list.
			searchChoiceAdapter.setList(searchlist);

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcessed = true;
		// Only the first back event is handled here, and repeats and other keys go to the
		// superclass. Clearing the static selection keeps it from carrying over to the next
		// picker.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Constantss.selectList.clear();
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		} else {
			isProcessed = super.onKeyDown(keyCode, event);
		}
		return isProcessed;
	}
	public void OnClick(View view) throws Exception {
		switch (view.getId()) {
		case R.id.back_iv:
			Constantss.selectList.clear();
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.right_Btn:
			if (zhuanfa) {
				zhuanf();
			} else {
				// The selection is not cleared here, so it stays in `Constantss.selectList` after
				// this screen closes.
				finish();
			}
			break;
		case R.id.cha_iv:
			// Emptying the text fires the watcher, which switches back to the grouped list.
			search_et.setText("");
			break;
		}
	}
	/**
	 * Builds parallel account and name arrays in selection order and sends `msg` to them. The
	 * activity finishes once `sendMsg` returns without throwing; on an exception it shows a toast
	 * and stays open.
	 */
	private void zhuanf() {
		Constantss.is_refuse_home=true;
		String nms[] = new String[Constantss.selectList.size()];
		final String accs[] = new String[Constantss.selectList.size()];

		for (int i = 0; i < Constantss.selectList.size(); i++) {
			accs[i] = Constantss.selectList.get(i).getPersonId();
			nms[i] = Constantss.selectList.get(i).getPersonName();

		}
		try {
			XHDBizProxy.sendMsg(context, accs, nms,
					msg, new AfterInvoker() {
						@Override
						public void afterInvoker(int retVal, Object ret) {
							// Only a return value of 1 counts as success. Then the selection is
							// cleared, and an open chat whose session id matches these accounts
							// reloads its messages.
							if (retVal == 1) {
								ToastUtil.showLong(context, "转发成功");
								Constantss.selectList.clear();
								
								try {
									String sessionId=XHDBizProxy.calSessionId(accs);
									if(ChatActivity.getContext()!=null&& sessionId!=null&&sessionId.equals(ChatActivity.sessionId)){
										((ChatActivity)ChatActivity.getContext()).initMsg(true);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								
							}
						}
					});

		} catch (Exception e1) {
			e1.printStackTrace();
			ToastUtil.showLong(context, "转发失败");
			return;
		}

		finish();
	}
}
