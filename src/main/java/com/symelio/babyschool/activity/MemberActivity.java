/*
 * Shows the members of a chat session as a list so the user can pick a recipient, and hands the
 * pick back to the caller as an activity result. onCreate reads sessionId, qunid and chatid from
 * the launching intent and loads the members through XHDBizProxy into MemberAdapter. When chatid
 * is present, it asks the server for the current message-sound state before it shows the sound
 * toggle. Clicks reach OnClick through the AbIocView annotations, and the adapter's callbacks set
 * RESULT_OK with a "flag" extra and finish.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.MemberAdapter;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.entity.MemberEntity;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.viewcomponent.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends BaseActivity {
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	private ImageView back_iv;
	@AbIocView(id = R.id.title_tv)
	private TextView title;
	MemberAdapter adapter;
	Context context;
	@AbIocView(id = R.id.listview)
	private MyListView listview;
	@AbIocView(id = R.id.scrollView)
	private ScrollView scrollView;
	String qunid = "";
	String chatid;
	@AbIocView(id = R.id.sound_layout)
	private RelativeLayout sound_layout;
	@AbIocView(click = "OnClick", id = R.id.sound_seek_iv)
	ImageView sound_seek_iv;
	/**
	 * Starts from the stored new-message-voice preference for the current user. It is replaced by
	 * the server's answer when chatid is set, and ChangeSound sends its negation.
	 */
	boolean is_sound;
	List<MemberEntity> entities = new ArrayList<MemberEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		context = this;
		// Resets the scroll position to the top before the list is filled. The sound callback does
		// this again once the toggle has been shown.
		scrollView.scrollTo(0, 0);
		title.setText("收件人");
		back_iv.setVisibility(View.VISIBLE);

		String sessionId = getIntent().getStringExtra("sessionId");
		qunid = getIntent().getStringExtra("qunid");
		chatid = getIntent().getStringExtra("chatid");
		is_sound=SpUtil.hasNewMsgVoice(SpUtil.getUserId());
		// Kept INVISIBLE rather than GONE so the toggle keeps its space but shows no icon until
		// the server reports the real state.
		sound_seek_iv.setVisibility(View.INVISIBLE);
		// Without a sessionId no adapter is built, so adapter stays null and the click listener
		// below is never attached.
		if (sessionId != null) {
			try {
				// Each row's MEMBERNAME and MEMBERID becomes one MemberEntity. An exception
				// anywhere before the adapter is created leaves adapter null and the list empty.
				VOList lst = XHDBizProxy.listSessionMembersEx(sessionId);
				for (int i = 0; i < lst.count(); i++) {
					MemberEntity entity = new MemberEntity();
					entity.setName(lst.get(i).getString("MEMBERNAME"));
					entity.setId(lst.get(i).getString("MEMBERID"));
					entities.add(entity);
				}
				adapter = new MemberAdapter(context, entities, qunid, chatid);
				View.inflate(context, R.layout.hb_layout, null);
				View fView = View.inflate(context, R.layout.hb_layout, null);
				listview.addFooterView(fView);
				listview.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (AbStrUtil.isEmpty(chatid)) {
			sound_layout.setVisibility(View.GONE);
		} else {
			try {
				XHDBizProxy.checkMsgSoundClosed(chatid, context,
						new AfterInvoker() {

							@Override
							protected void afterInvoker(int retval, Object rst) {
								try {
									// A "retval" of "0" turns sound off and any other value turns
									// it on. If parsing fails, the toggle stays invisible because
									// setVisibility is skipped.
									JSONObject jb = new JSONObject(rst.toString());
									String isclosed = jb.getString("retval");
									if("0".equals(isclosed))
										is_sound=false;
									else 
										is_sound=true;
									if (is_sound) {
										sound_seek_iv
												.setImageResource(R.drawable.open);
									} else {
										sound_seek_iv
												.setImageResource(R.drawable.close);
									}
									 sound_seek_iv.setVisibility(View.VISIBLE);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								scrollView.scrollTo(0, 0);
								
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		
		// adapter is null when sessionId was missing or loading failed, and then no recipient can
		// be picked.
		if (adapter != null)
		adapter.setonClickListener(new MemberAdapter.OnClickListener() {

			@Override
			public void onTAClick(String name) {
				Intent intent = new Intent();
				// Flag "1" returns only the member name.
				intent.putExtra("flag", "1");
				setResult(RESULT_OK, intent);
				intent.putExtra("name", name);
				finish();

			}

			@Override
			public void onShiLiaoClick(String id, String name) {
				Intent intent = new Intent();
				// Flag "2" returns both the member id and the name.
				intent.putExtra("flag", "2");
				intent.putExtra("id", id);
				intent.putExtra("name", name);
				setResult(RESULT_OK, intent);
				finish();
			}

		});
	}

	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.sound_seek_iv:
			ChangeSound();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the negation of the current state for chatid. The callback then flips is_sound and
	 * swaps the icon, whatever retval it reports, so the local flag follows each completed call.
	 */
	private void ChangeSound() {
		try {
			XHDBizProxy.setMsgSound(chatid, !is_sound, context,
					new AfterInvoker() {
						
						@Override
					protected void afterInvoker(int retval, Object rst) {
							is_sound=!is_sound;
							if (is_sound) {
								sound_seek_iv.setImageResource(R.drawable.open);
							} else {
								sound_seek_iv
										.setImageResource(R.drawable.close);
							}
						
					}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
