/*
 * Searches stored messages as the user types. Each edit of search_et reruns XHDBizProxy.searchMsgs
 * on the calling thread, refills searchlist and hands it to MessageSearchAdapter. Tapping a result
 * opens ChatActivity at that message, passing the session id, the message id and a comma-joined
 * list of receiver names built by getMembers. The clear button is shown only while there is text,
 * and clicking it empties the field, which fires the watcher again and clears the list.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.MessageSearchAdapter;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.entity.MessageEntity;

import java.util.ArrayList;
import java.util.List;

public class MessageSearchActivity extends BaseActivity {
	@AbIocView(id = R.id.title_tv)
	TextView title_tv;
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	ImageView back;
	@AbIocView(id = R.id.search_et)
	EditText search_et;
	Context context;
	MessageSearchAdapter adapter;
	@AbIocView(click = "OnClick", id = R.id.cha_iv)
	ImageView cha_iv;
	@AbIocView(id = R.id.listView, itemClick = "itemClick")
	ListView listView;
	/**
	 * The adapter is given this same list object, which is cleared and refilled in place.
	 * Positions in itemClick therefore index into the latest results.
	 */
	List<MessageEntity> searchlist = new ArrayList<MessageEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagesearch);
		context = this;
		search_et.addTextChangedListener(watcher);
		adapter = new MessageSearchAdapter(context, searchlist);
		listView.setAdapter(adapter);
		title_tv.setText("信息检索");
		back.setVisibility(View.VISIBLE);
	}

	public void itemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the clicked position. No header is added to this list, so it maps directly into
		// searchlist.
		String name = getMembers(searchlist.get(arg2).getHuihuaId());
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("atMsgId", searchlist.get(arg2).getMessageid());
		// Tells ChatActivity the chat was opened from a search, alongside atMsgId for the matched
		// message.
		intent.putExtra("is_search", true);
		intent.putExtra("sessionId", searchlist.get(arg2).getHuihuaId());
		intent.putExtra("name", name);
		startActivity(intent);
	}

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
			// An empty query clears the results without calling the search.
			if (search_et.getText().toString().equals("")) {
				cha_iv.setVisibility(View.GONE);
				searchlist.clear();
			} else {
				cha_iv.setVisibility(View.VISIBLE);
				searchlist.clear();
				initSearch(search_et.getText().toString());
			}
			// Called in both branches, so an empty query also pushes an empty list to the adapter.
			adapter.setList(searchlist);
		}
	};

	public void OnClick(View v) throws Exception {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;

		case R.id.cha_iv:
			search_et.setText("");
			break;

		default:
			break;
		}
	}

	/**
	 * FROMER equal to "0" marks a message sent by the current user. Any exception silently ends
	 * the loop, so only the results added before it stay in the list.
	 */
	private void initSearch(String scope) {
		try {
			VOList lst = XHDBizProxy.searchMsgs(scope);
			for (int i = 0; i < lst.count(); i++) {
				CommonVO vo = lst.get(i);
				MessageEntity messageEntity = new MessageEntity();
				if ("0".equals(vo.getString("FROMER"))) {
					messageEntity.setIs_my(true);
				} else
					messageEntity.setIs_my(false);
				messageEntity.setContactsname(vo.getString("fromerTitle"));
				messageEntity.setMessageid(vo.getString("MSGID"));
				messageEntity.setTime(vo.getString("RECTIME1"));
				messageEntity.setHuihuaId(vo.getString("SESSIONID"));
				messageEntity.setUserid(vo.getString("SID"));
				messageEntity.setContent(vo.getString("MSGCONTENT"));
				searchlist.add(messageEntity);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Joins the receivers' MEMBERNAME values. For example, A and B build ",A,B", which becomes
	 * "A,B". A failed lookup or an empty list returns "".
	 */
	private String getMembers(String sessionId) {
		String name = "";
		VOList lst = null;
		try {
			lst = XHDBizProxy.listSessionReceivers(sessionId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (lst != null) {
			for (int i = 0; i < lst.count(); i++) {
				CommonVO vo = lst.get(i);
				name = name + "," + vo.getString("MEMBERNAME");
			}
			// strip the leading comma
			if (name.length() > 0)
				name = name.substring(1, name.length());
		}
		return name;
	}
}
