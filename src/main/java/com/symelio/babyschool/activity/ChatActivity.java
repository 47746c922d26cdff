/*
 * Runs one chat session screen. `list` is loaded through XHDBizProxy by initMsg, initKFMsg,
 * initHistoryMsg and LoadNewMsg, and ChatAdapter draws it in listView. Text, emoji, voice, photo,
 * video and multi-picture input all end in sendMsg or sendMsgPics, which look up the session's
 * receivers, call the proxy and, in each AfterInvoker callback, update curMsgIds and reload with
 * initMsg. Results from the camera, preview, member, album and other activities return through
 * onActivityResult, which routes them by request code into the same send or reload paths. The
 * static sessionId must be set before any load or send, from the intent or, for the feedback
 * screen, from initKFMsg.
 */
package com.symelio.babyschool.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbAppUtil;
import com.ab.util.AbStrUtil;
import com.ab.view.ioc.AbIocView;
import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.ChatAdapter;
import com.symelio.babyschool.adapter.ChatAdapter.OnSendAgainClickListener;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.MsgContent;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.entity.ImageItem;
import com.symelio.babyschool.entity.MessageEntity;
import com.symelio.babyschool.entity.NewsEntity;
import com.symelio.babyschool.util.AmrRecord;
import com.symelio.babyschool.util.Bimp;
import com.symelio.babyschool.util.CommonUtils;
import com.symelio.babyschool.util.DeviceInfo;
import com.symelio.babyschool.util.ExpressionUtil;
import com.symelio.babyschool.util.Expressions;
import com.symelio.babyschool.util.FileUtils;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.util.VoicePlayClickListener;
import com.symelio.babyschool.util.XhdUtil;
import com.symelio.babyschool.viewcomponent.MyEdittext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity {
	/**
	 * Held statically so getContext() can hand it to other classes; it is set in onCreate and set
	 * to null on the back button and the back key, so callers can get null once the screen has
	 * been left.
	 */
	static Context context;
	@AbIocView(id = R.id.title_tv)
	private TextView title;
	@AbIocView(id = R.id.listView)
	public ListView listView;
	@AbIocView(id = R.id.viewpager)
	public ViewPager viewpager;
	/**
	 * The click attribute names OnClick(View), whose switch on the view id handles each field
	 * declared with it.
	 */
	@AbIocView(click = "OnClick", id = R.id.back_iv)
	private ImageView back_iv;
	@AbIocView(click = "OnClick", id = R.id.right_iv1)
	private ImageView member_iv;

	@AbIocView(click = "OnClick", id = R.id.send_iv)
	private ImageView send_iv;
	@AbIocView(click = "OnClick", id = R.id.add_iv)
	private ImageView add_iv;

	@AbIocView(click = "OnClick", id = R.id.bq)
	private ImageView bq;
	@AbIocView(id = R.id.bq_all_layout)
	private RelativeLayout bq_all_layout;
	@AbIocView(id = R.id.page_select)
	private LinearLayout page_select;
	@AbIocView(id = R.id.page0_select)
	private ImageView page0;
	@AbIocView(id = R.id.page1_select)
	private ImageView page1;
	@AbIocView(id = R.id.page2_select)
	private ImageView page2;
	@AbIocView(id = R.id.page3_select)
	private ImageView page3;
	@AbIocView(id = R.id.send_et)
	private MyEdittext send_et;

	@AbIocView(id = R.id.yuyin_tv)
	private TextView yuyin_tv;

	// 发送图片，视频
	@AbIocView(id = R.id.add_line)
	private RelativeLayout add_line;
	@AbIocView(click = "OnClick", id = R.id.iv1)
	private ImageView iv1;
	@AbIocView(click = "OnClick", id = R.id.iv2)
	private ImageView iv2;
	@AbIocView(click = "OnClick", id = R.id.iv3)
	private ImageView iv3;
	@AbIocView(click = "OnClick", id = R.id.iv4)
	private ImageView iv4;
	@AbIocView(click = "OnClick", id = R.id.iv5)
	private ImageView iv5;
	@AbIocView(click = "OnClick", id = R.id.iv6)
	private ImageView iv6;
	@AbIocView(id = R.id.add_image_layout)
	private LinearLayout add_image_layout;
	@AbIocView(id = R.id.add_text_layout)
	private LinearLayout add_text_layout;

	@AbIocView(id = R.id.add_image_layout2)
	private LinearLayout add_image_layout2;
	@AbIocView(id = R.id.add_text_layout2)
	private LinearLayout add_text_layout2;



	/**
	 * Created in onCreate before the intent is read, so it first gets the layout's title text and
	 * an empty qunid; setName corrects the name later, both there and in refuseHandler.
	 */
	ChatAdapter adapter;


	/**
	 * Shared with the adapter through setList. Index 0 is the oldest message, and its id is the
	 * cursor for initHistoryMsg. The last entry's id is the cursor for LoadNewMsg. initMsg and
	 * initKFMsg clear it and refill it.
	 */
	public List<MessageEntity> list = new ArrayList<MessageEntity>();
	private String vediopath = "";
	/**
	 * True while the press-to-talk label replaces the text field; the iv4 click flips it.
	 */
	private boolean is_yuyin = false;
	/**
	 * Both trackers are reset to 0 after every idle scroll state, so the history check in
	 * ScrollListener compares against 0.
	 */
	private int getLastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;

	/**
	 * Height seen on the previous layout pass; a change means something such as the keyboard
	 * resized the list.
	 */
	int last_h = 0;
	/**
	 * Ids of messages whose send is still pending. Callbacks add the returned ids on code 99 and
	 * remove them on any other code. initMessageEntity flags a message as in sending only when its
	 * id is here and its STATUS is "0".
	 */
	private List<String> curMsgIds = new ArrayList<String>();

	/**
	 * QUNID from the last initSession response; when it is empty, initMsg checks the member count
	 * to pick the one-to-one icon.
	 */
	String qunid = "";
	/**
	 * Stays empty unless the intent carries memberId; sendMsg and sendMsgPics use it as the only
	 * recipient when the session has no stored receivers.
	 */
	String memberId = "";
	String chatid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		context = this;
		back_iv.setVisibility(View.VISIBLE);
		member_iv.setVisibility(View.VISIBLE);
		member_iv.setImageResource(R.drawable.member_select);
		send_et.setGravity(Gravity.CENTER_VERTICAL);
		send_et.addTextChangedListener(watcher);

		// Press and hold on the voice label records audio through PressToSpeakListener; initVoice
		// must run first so the wake lock and mic views exist.
		yuyin_tv.setOnTouchListener(new PressToSpeakListener());
		initVoice();

		ViewTreeObserver vto = listView.getViewTreeObserver();
		// Runs on every layout pass. When the list height changes, for example from 1200 to 700 px
		// as the keyboard opens, the list jumps to the end so the newest message stays in view.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// 监听到键盘弹起
				int heigh = listView.getHeight();
				if (heigh > 0 && null != listView) {
					if (last_h != heigh)
						listView.setSelection(list.size());
				}
				last_h = heigh;
			}
		});

		// qunid is still empty here, because it is filled only after initMsg reads QUNID.
		adapter = new ChatAdapter(context, list, title.getText().toString(),
				qunid);
		name = getIntent().getStringExtra("name");

		// The feedback conversation takes its sessionId from the server response in initKFMsg, not
		// from the intent.
		if ("意见与反馈".equals(name)) {
			try {
				initKFMsg(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Static and read by every load and send method, so it must be set before initMsg runs
			// below.
			sessionId = getIntent().getStringExtra("sessionId");


			title.setText(name);

			if (getIntent().getStringExtra("memberId")!=null) {
				memberId = getIntent().getStringExtra("memberId");
			}
			adapter.setName(title.getText().toString());

			Intent intent = getIntent();
			// Content forwarded into the chat is sent at once on opening. Type 1 is text. Types 2,
			// 3 and 4 pass a file path to sendMsg with that type, the same numbers upLoad uses for
			// voice, photo and video. Type 5 sends several files. Types 6 and 7 open the order and
			// vote screens, whose results trigger a reload.
			if ("newsend".equals(getIntent().getStringExtra("flag"))) {
				String type = intent.getStringExtra("type");

				try {
					if ("1".equals(type)) {
						sendMsg(intent.getStringExtra("text"), 1);
					} else if ("2".equals(type)) {
						sendMsg(intent.getStringExtra("path"), 2);
					} else if ("3".equals(type)) {
						sendMsg(intent.getStringExtra("path"), 3);
					} else if ("4".equals(type)) {
						sendMsg(intent.getStringExtra("path"), 4);
					} else if ("5".equals(type)) {
						sendMsgPics(intent.getStringArrayExtra("files"));
					} else if ("6".equals(type)) {
						Intent intent3 = new Intent(context, DCActivity.class);
						intent3.putExtra("sessionId", sessionId);
						startActivityForResult(intent3, dcCode);
					} else if ("7".equals(type)) {
						Intent intent4 = new Intent(context, TWActivity.class);
						intent4.putExtra("sessionId", sessionId);
						startActivityForResult(intent4, twCode);
					}
				} catch (Exception e) {
					System.out.println("eeeeee:" + e.toString());
					ToastUtil.showLong(context, "newsend" + e.toString());
				}
			}
			// When true, initMsg starts from the intent's atMsgId instead of -1; any send sets it
			// back to false.
			is_search = getIntent().getBooleanExtra("is_search", false);
			getIntent().getStringExtra("atMsgId");
			initMsg(true);
		}

		// Gaining focus hides the attachment, emoji and indicator panels, so only the keyboard
		// stays below the list; losing focus changes nothing.
		send_et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					add_image_layout.setVisibility(View.GONE);
					add_text_layout.setVisibility(View.GONE);

					add_image_layout2.setVisibility(View.GONE);
					add_text_layout2.setVisibility(View.GONE);

					add_line.setVisibility(View.GONE);
					page_select.setVisibility(View.GONE);
					bq_all_layout.setVisibility(View.GONE);
				}

			}
		});

		listView.setAdapter(adapter);
		listView.setOnScrollListener(new ScrollListener());

		adapter.setOnSendAgainClickListener(new OnSendAgainClickListener() {

			@Override
			public void onClick(String msgid) {
				try {
					// A resend records pending ids the same way as a first send and then reloads
					// without jumping to the bottom, so the user's scroll position is kept.
					XHDBizProxy.reSendMsg(context, sessionId, msgid, new AfterInvoker() {

						@Override
						protected void afterInvoker(int retVal, Object ret) {
							if (retVal == 99) {

								String[] tStrings = (String[]) ret;
								for (int i = 0; i < tStrings.length; i++) {
									curMsgIds.add(tStrings[i]);
								}
							} else {
								String[] tStrings = (String[]) ret;
								for (int i = 0; i < tStrings.length; i++) {
									curMsgIds.remove(tStrings[i]);
								}
							}
							initMsg(false);
						}
					});
				} catch (Exception e1) {
					e1.printStackTrace();
					ToastUtil.showShort(context, "发送失败，请检测服务器是否连接");
				}
			}

			@Override
			public void onDelete(int position) {
				try {
					// A return of 2 from deleteMsg closes the screen. Otherwise the row is removed
					// locally, and an emptied list is reloaded from the server. A message id that
					// is not numeric throws, and the catch leaves the list unchanged.
					if (XHDBizProxy.deleteMsg(sessionId, qunid, Integer.parseInt(list.get(position).getMessageid())) == 2) {
						ChatActivity.this.finish();
					} else {
						list.remove(position);
						if (list.size() > 0)
							adapter.setList(list);
						else
							initMsg(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onfromLongClick(String name) {
				String str = send_et.getText().toString();
				str += "@" + name + " ";
				send_et.setText(str);
				send_et.setSelection(send_et.getText().toString().length());
				send_et.setFocusable(true);
				send_et.setFocusableInTouchMode(true);
				send_et.requestFocus();
				showSoftInput();

			}

			@Override
			public void onATTA(String fromName) {
				String str = send_et.getText().toString();
				str += "@" + fromName + " ";
				send_et.setText(str);
				send_et.requestFocus();
				send_et.setSelection(send_et.getText().toString().length());
			}

			@Override
			public void onShiLiao(String sessionId, String fromName) {
				Intent intent = new Intent();
				intent.putExtra("name", fromName);
				intent.putExtra("id", sessionId);
				// The caller receives the private-chat target.
				setResult(RESULT_OK, intent);// 告诉原来的Activity
				finish();
			}
		});
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new ScrollListener());

		// 恢复上次未发送的草稿
		SpannableStringBuilder style = ExpressionUtil.getExpressionString(
				context, SpUtil.getMsgCG(sessionId), Constantss.bqZz);
		send_et.setText(style);

		// The emoji arrays must be in place before initViewPager indexes them.
		expressionImages0 = Expressions.expressionImgs0;
		expressionImageNames0 = Expressions.expressionImgNames0;
		expressionImages1 = Expressions.expressionImgs1;
		expressionImageNames1 = Expressions.expressionImgNames1;
		expressionImages2 = Expressions.expressionImgs2;
		expressionImageNames2 = Expressions.expressionImgNames2;
		expressionImages3 = Expressions.expressionImgs3;
		expressionImageNames3 = Expressions.expressionImgNames3;

		// 初始化表情
		initViewPager();

		// Page 0 starts as the focused indicator dot, matching the pager's first page.
		page0.setImageDrawable(getResources().getDrawable(
				R.drawable.page_focused));
		page3.setImageDrawable(getResources().getDrawable(
				R.drawable.page_unfocused));
		page2.setImageDrawable(getResources().getDrawable(
				R.drawable.page_unfocused));
		page1.setImageDrawable(getResources().getDrawable(
				R.drawable.page_unfocused));
	}

	@AbIocView(id = R.id.daojishi_tv)
	private TextView daojishi_tv;

	// 表情页界面集合
	private ArrayList<GridView> grids = new ArrayList<GridView>();
	private int[] expressionImages0;
	private String[] expressionImageNames0;
	private int[] expressionImages1;
	private String[] expressionImageNames1;
	private int[] expressionImages2;
	private String[] expressionImageNames2;
	private int[] expressionImages3;
	private String[] expressionImageNames3;

	/**
	 * Only page 0 gets its items and click handler here. Pages 1 to 3 are inflated empty and
	 * filled by GuidePageChangeListener when selected. The loops register all 8 + 24 + 24 + 17 =
	 * 73 names in Expressions.emojiMap, and page 0's names also in emojiMap0, so each name array
	 * must be at least as long as its loop count.
	 */
	private void initViewPager() {
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();
		gView0 = (GridView) inflater.inflate(R.layout.grid1, null);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 8; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages0[i]);
			listItems.add(listItem);
			// 表情名字转化list，用于后面表情名到表情图片id得转
			Expressions.emojiMap0.put(expressionImageNames0[i],
					expressionImages0[i] + "");
			Expressions.emojiMap.put(expressionImageNames0[i],
					expressionImages0[i] + "");
		}
		for (int i = 0; i < 24; i++) {
			Expressions.emojiMap.put(expressionImageNames1[i],
					expressionImages1[i] + "");
		}
		for (int i = 0; i < 24; i++) {
			Expressions.emojiMap.put(expressionImageNames2[i],
					expressionImages2[i] + "");
		}
		for (int i = 0; i < 17; i++) {
			Expressions.emojiMap.put(expressionImageNames3[i],
					expressionImages3[i] + "");
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(context, listItems,
				R.layout.singleexpression0, new String[] { "image" },
				new int[] { R.id.image });
		gView0.setAdapter(simpleAdapter);
		gView0.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// Unlike the other pages, a tap on page 0 sends the emoji name as a text
					// message at once. The modulo keeps the index inside the image array: with 8
					// items, positions 0 to 7 pass through unchanged.
					sendMsg(
							expressionImageNames0[arg2
									% expressionImages0.length], 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		grids.add(gView0);
		gView1 = (GridView) inflater.inflate(R.layout.grid2, null);
		grids.add(gView1);
		gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
		grids.add(gView2);
		gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
		grids.add(gView3);
		System.out.println("GridView的长度 = " + grids.size());
		// Pages are the prebuilt grids. instantiateItem attaches a grid to the pager, destroyItem
		// detaches the same grid, and identity comparison matches a view to its page.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		viewpager.setAdapter(mPagerAdapter);
		viewpager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * 显示软键盘
	 */
	private void showSoftInput() {
		InputMethodManager inputManager = (InputMethodManager) send_et
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(send_et, 0);
	}

	/**
	 * Jumps to the end only when the first visible row is within 8 of the end. With 50 messages,
	 * first visible 45 gives 5 and jumps; first visible 30 gives 20 and stays.
	 */
	public void movetoVisLast() {
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		if (list.size() - firstVisiblePosition < 8) {
			listView.setSelection(list.size());
		}
	}

	/**
	 * Each page selection moves the focused dot. For pages 1 to 3 it rebuilds that grid's adapter
	 * and click handler every time, so the pages hold no items until first shown.
	 */
	class GuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			System.out.println("页面滚动" + arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			System.out.println("换页了" + arg0);
		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));

				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages1[i]);
					listItems1.add(listItem);

				}
				SimpleAdapter simpleAdapter1 = new SimpleAdapter(context,
						listItems1, R.layout.singleexpression, new String[] {
								"image", }, new int[] { R.id.image });
				gView1.setAdapter(simpleAdapter1);
				gView1.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// These pages insert the emoji into the draft instead of sending it. The
						// bounds are (0, bqt, bqw - bqt, bqw); with bqt 4 and bqw 40 px that is a
						// 36 by 36 px square.
						Drawable drawable = getResources().getDrawable(
								expressionImages1[arg2
										% expressionImages1.length]);
						drawable.setBounds(
								0,
								getResources().getDimensionPixelSize(R.dimen.bqt),
								getResources().getDimensionPixelSize(R.dimen.bqw)
										- getResources().getDimensionPixelSize(R.dimen.bqt),
								getResources().getDimensionPixelSize(R.dimen.bqw));
						ImageSpan imageSpan = new ImageSpan(drawable,
								ImageSpan.ALIGN_BASELINE);

						// The span covers the whole name, so the field's plain text keeps the name
						// characters that the draft store and sendMsg read, while the image is
						// what is drawn.
						SpannableString spannableString = new SpannableString(
								expressionImageNames1[arg2].substring(0,
										expressionImageNames1[arg2].length()));
						spannableString.setSpan(imageSpan, 0,
								expressionImageNames1[arg2].length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						send_et.append(spannableString);
						System.out.println("edit的内容 = " + spannableString);
						// Dropping focus means the next tap on the field gains focus again, which
						// fires the focus listener that hides the emoji panel.
						send_et.clearFocus();
					}
				});
				break;
			case 2:
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages2[i]);
					listItems2.add(listItem);
				}
				SimpleAdapter simpleAdapter2 = new SimpleAdapter(context,
						listItems2, R.layout.singleexpression, new String[] {
								"image", }, new int[] { R.id.image });
				gView2.setAdapter(simpleAdapter2);
				gView2.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Drawable drawable = getResources().getDrawable(
								expressionImages2[arg2
										% expressionImages2.length]);
						drawable.setBounds(
								0,
								getResources().getDimensionPixelSize(R.dimen.bqt),
								getResources().getDimensionPixelSize(R.dimen.bqw)
										- getResources().getDimensionPixelSize(R.dimen.bqt),
								getResources().getDimensionPixelSize(R.dimen.bqw));
						ImageSpan imageSpan = new ImageSpan(drawable,
								ImageSpan.ALIGN_BASELINE);

						SpannableString spannableString = new SpannableString(
								expressionImageNames2[arg2].substring(0,
										expressionImageNames2[arg2].length()));
						spannableString.setSpan(imageSpan, 0,
								expressionImageNames2[arg2].length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						send_et.append(spannableString);
						System.out.println("edit的内容 = " + spannableString);
						send_et.clearFocus();
					}
				});
				break;
			case 3:
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				List<Map<String, Object>> listItems3 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 17; i++) {
					Map<String, Object> listItem3 = new HashMap<String, Object>();
					listItem3.put("image", expressionImages3[i]);
					listItems3.add(listItem3);
				}
				SimpleAdapter simpleAdapter3 = new SimpleAdapter(context,
						listItems3, R.layout.singleexpression, new String[] {
								"image", }, new int[] { R.id.image });
				gView3.setAdapter(simpleAdapter3);
				gView3.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Drawable drawable = getResources().getDrawable(
								expressionImages3[arg2
										% expressionImages3.length]);
						drawable.setBounds(
								0,
								getResources().getDimensionPixelSize(R.dimen.bqt),
								getResources().getDimensionPixelSize(R.dimen.bqw)
										- getResources().getDimensionPixelSize(R.dimen.bqt),
								getResources().getDimensionPixelSize(R.dimen.bqw));
						ImageSpan imageSpan = new ImageSpan(drawable,
								ImageSpan.ALIGN_BASELINE);

						SpannableString spannableString = new SpannableString(
								expressionImageNames3[arg2].substring(0,
										expressionImageNames3[arg2].length()));
						spannableString.setSpan(imageSpan, 0,
								expressionImageNames3[arg2].length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						send_et.append(spannableString);
						System.out.println("edit的内容 = " + spannableString);
						send_et.clearFocus();
					}
				});
				break;
			}
		}
	}

	private GridView gView0;
	private GridView gView1;
	private GridView gView2;
	private GridView gView3;

	private String name;

	/**
	 * 用于判断语音录制的变量
	 */
	private Drawable[] micImages;
	private View recordingContainer;
	private TextView recordingHint;
	ImageView micImage;
	private PowerManager.WakeLock wakeLock;

	int scrolledX;
	int scrolledY;

	/**
	 * Estimates the scrolled distance by assuming every row is as tall as the first visible one.
	 * With first visible position 3, row height 100 and top -20, it returns 20 + 300 = 320. It
	 * returns 0 when no row is laid out.
	 */
	public int getScrollY(int pos) {
		View c = listView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int top = c.getTop();
		return -top + c.getHeight() * firstVisiblePosition;
	}

	public int getListH() {
		return listView.getHeight();
	}

	/**
	 * When scrolling stops with the first row visible, it reads the screen y of the last visible
	 * child. If the last visible position and that y both differ from the reset trackers, it loads
	 * older history.
	 */
	class ScrollListener implements OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// The first and last visible positions at rest are kept in scrolledX and
				// scrolledY.
				scrolledX = listView.getFirstVisiblePosition();
				scrolledY = listView.getLastVisiblePosition();
				if (view.getFirstVisiblePosition() == 0) {
					View view1 = view.getChildAt(view.getChildCount() - 1);
					int[] location = new int[2];
					view1.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];
					Log.e("x" + x, "y" + y);
					if (view.getLastVisiblePosition() != getLastVisiblePosition
							&& lastVisiblePositionY != y) {
						initHistoryMsg();
						System.out.println("第一次拖至底部");
					} else if (view.getLastVisiblePosition() == getLastVisiblePosition) {

					}

				}
				getLastVisiblePosition = 0;
				lastVisiblePositionY = 0;
				break;
			}
		}

	}

	// 录音计时，到达最长时间后自动停止并发送
	Runnable recordThread = new Runnable() {
		@Override
		public void run() {
			if (recordTime != max_time) {
				recordTime++;
				daojishi_tv.setText(String.valueOf(max_time - recordTime));
				recordHandler.postDelayed(recordThread, 1000);
				micImageHandler.sendEmptyMessage(AmrRecord.getInstance()
						.getMaxAmplitude());
			} else {
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				AmrRecord.getInstance().stopRecord();
				recordHandler.removeCallbacks(recordThread);
				micImageHandler.removeCallbacks(recordMicThread);
				upLoad(voiceFile, 2);
				recordTime = 0;
			}
		}
	};
	/**
	 * Refreshes the mic level image every 300 ms until removed in the touch handler or at the time
	 * limit.
	 */
	Runnable recordMicThread = new Runnable() {
		@Override
		public void run() {
			micImageHandler.sendEmptyMessage(AmrRecord.getInstance()
					.getMaxAmplitude());
			micImageHandler.postDelayed(recordMicThread, 300);
		}
	};

	/**
	 * Loads the feedback conversation. The proxy returns the session synchronously, the title is
	 * posted as what 1, the messages are appended by initdata, and a final what 0 refreshes the
	 * adapter and scrolls if movedown is true. The final message is posted even when the response
	 * is null, so the cleared list is still shown.
	 */
	public void initKFMsg(boolean movedown) {
		member_iv.setVisibility(View.GONE);
		member_iv.setImageResource(R.drawable.one_select);
		try {
			if (list == null)
				list = new ArrayList<MessageEntity>();
			else
				list.clear();
			CommonVO commonVO = XHDBizProxy.initKfSession(context, handler1);
			if (commonVO != null) {
				sessionId = commonVO.getString("SESSIONID");
				Message msg = new Message();
				msg.what = 1;
				msg.obj = commonVO.getString("TITLE");
				refuseHandler.sendMessage(msg);
				VOList voList = commonVO.getSubData();
				if (voList != null) {
					initdata(voList, false);
					list.size();
				}
			}
			Message message = new Message();
			message.what = 0;
			message.obj = movedown;
			refuseHandler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passed to the proxy calls, which post to it. It always refreshes the adapter and scrolls to
	 * the end only when the first id in msg.obj, a String array, matches the last message, e.g.
	 * obj {"57"} and last id "57".
	 */
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.setList(list);
			String[] str = (String[]) msg.obj;
			if (str != null && str.length > 0 && list.size() > 0
					&& str[0].equals(list.get(list.size() - 1).getMessageid()))
				listView.setSelection(list.size());
		};
	};
	/**
	 * Created on the main thread, so loaders post here for view changes. what 0 refreshes the list
	 * and scrolls when obj is Boolean true. what 1 sets the title and passes it to the adapter.
	 */
	Handler refuseHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				try {
					adapter.setList(list);
					if ((Boolean) msg.obj)
						listView.setSelection(list.size());
				} catch (Exception e) {
					System.out.println(e);
				}
			} else if (msg.what == 1) {
				title.setText(msg.obj.toString());
				adapter.setName(title.getText().toString());
			}
		}
	};

	/**
	 * 加载比当前最后一条更新的消息
	 */
	public void LoadNewMsg() {

		// Asks for the session with cursor -1 and appends only rows whose MSGID is greater than
		// the current last id. With last id 120 and rows 118, 121, 122, it appends 121 and 122.
		// The bound is reread after each append, so rows must arrive in ascending order. An empty
		// list makes get(-1) throw, and the catch ends the method without a refresh.
		try {
			CommonVO commonVO = XHDBizProxy.initSession(context, sessionId, -1, handler1);
			if (commonVO != null) {
				
				VOList voList = commonVO.getSubData();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = commonVO.getString("TITLE");
				refuseHandler.sendMessage(msg);
				qunid = commonVO.getString("QUNID");
				if (voList != null) {
					for (int i = 0; i < voList.count(); i++) {
						CommonVO vo = voList.get(i);

						String msgId = vo.getString("MSGID");
						int lastMsgId = Integer.parseInt(list.get(
								list.size() - 1).getMessageid());
						if (Integer.parseInt(msgId) > lastMsgId) {
							MessageEntity messageEntity = initMessageEntity(vo);
							list.add(messageEntity);
						}
					}
				}
			}

			adapter.setList(list);
			scrollMyListViewToBottom();
		} catch (Exception e) {
		}

	}

	/**
	 * Maps one response row to a MessageEntity. A FROMER of "0" marks the message as the user's
	 * own. MSGCONTENT is JSON with "m" as content and "t" as type. For type "n" each element of
	 * "l" becomes a news item whose title and description both come from "t", whose link comes
	 * from "u", and whose picture comes from the row column "url_" plus its index.
	 */
	private MessageEntity initMessageEntity(CommonVO vo) {
		MessageEntity messageEntity = new MessageEntity();

		messageEntity.setMessageid(vo.getString("MSGID"));
		messageEntity.setContactsname(vo.getString("FROMER"));
		if (vo.getString("FROMER").equals("0")) {
			messageEntity.setIs_my(true);
		} else {
			messageEntity.setIs_my(false);
		}
		messageEntity.setPersonid(vo.getString("FROMER"));

		if (vo.getString("FROMERNAME") == null)
			messageEntity.setFromName("");
		else
			messageEntity.setFromName(vo.getString("FROMERNAME"));
		messageEntity.setTime(vo.getString("RECTIME1"));

		messageEntity.setHuihuaId(vo.getString("SESSIONID"));

		messageEntity.setUserid(vo.getString("SID"));

		JSONObject json = null;
		try {
			json = new JSONObject(vo.getString("MSGCONTENT"));
			System.out.println("jsonjsonjsonjson:" + json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		messageEntity.setContent(json.optString("m"));
		messageEntity.setMsgflag(json.optString("t"));

		if ("n".equals(json.optString("t"))) {
			JSONArray array = json.optJSONArray("l");
			List<NewsEntity> newsEntities = new ArrayList<NewsEntity>();
			for (int j = 0; j < array.length(); j++) {
				JSONObject newJson = array.optJSONObject(j);
				NewsEntity newsEntity = new NewsEntity();
				newsEntity.setTitle(newJson
						.optString("t"));
				newsEntity.setDescription(newJson
						.optString("t"));
				newsEntity.setUrl(newJson.optString("u"));
				newsEntity.setPicurl(vo
						.getString("url_" + j));
				newsEntities.add(newsEntity);
			}
			messageEntity.setNewsEntities(newsEntities);
		}

		String st = vo.getString("STATUS");
		messageEntity.setIs_send(st);
		if (curMsgIds.contains(vo.getString("MSGID"))
				&& ("0".equals(st)))
			messageEntity.setInSending(true);
		else
			messageEntity.setInSending(false);
		messageEntity.setUrl(vo.getString("url"));

		return messageEntity;
	}

	private void scrollMyListViewToBottom() {
		// Posted so the scroll runs after the list has laid out the rows just handed to the
		// adapter.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.smoothScrollToPosition(list.size() - 1);
			}
		});
	}

	/**
	 * Full reload: clears the list, loads from -1, or from atMsgId while is_search holds, then
	 * posts the title, the rows and a refresh. A session without QUNID and with one member or
	 * none, or whose member list comes back null, shows the single-person icon.
	 */
	public void initMsg(boolean movedown) {
		try {

			if (list == null)
				list = new ArrayList<MessageEntity>();
			else
				list.clear();
			int lastid = -1;
			if(is_search){
				lastid = Integer.parseInt(getIntent().getStringExtra("atMsgId"));
			}
			CommonVO commonVO = XHDBizProxy.initSession(context, sessionId, lastid, handler1);
			if (commonVO != null) {
				VOList voList = commonVO.getSubData();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = commonVO.getString("TITLE");
				refuseHandler.sendMessage(msg);
				qunid = commonVO.getString("QUNID");
				chatid = commonVO.getString("chatid");
				if (AbStrUtil.isEmpty(qunid)) {

					VOList lst = XHDBizProxy.listSessionMembersEx(sessionId);
					if (lst == null || lst.count() <= 1)
						member_iv.setImageResource(R.drawable.one_select);

				}
				if (voList != null) {
					initdata(voList, false);

				}

			}
			Message message = new Message();
			message.what = 0;
			message.obj = movedown;
			refuseHandler.sendMessage(message);

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	public void initHistoryMsg() {
		try {
			List<MessageEntity> tem_list = new ArrayList<MessageEntity>();
			// Loads messages older than the current first id. initdata with loadmore inserts each
			// row at its batch index: [10, 11] plus the batch [7, 8, 9] gives [7, 8, 9, 10, 11].
			// setSelection(3) then puts message 10, the former top, back at the top of the view.
			VOList voList = XHDBizProxy.loadSessionMsgs(sessionId, qunid, Integer.parseInt(list.get(0).getMessageid()), handler1);
			if (voList != null) {
				initdata(voList, true);
				if (voList.count() > 0) {
					if (list != null)
						list.addAll(0, tem_list);
					list.size();
					adapter.setList(list);
					listView.setSelection(voList.count());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * loadmore inserts at position i to keep the batch order at the front of the list; otherwise
	 * rows are appended at the end.
	 */
	private void initdata(VOList voList, boolean loadmore) {
		for (int i = 0; i < voList.count(); i++) {
			CommonVO vo = voList.get(i);

			MessageEntity messageEntity = initMessageEntity(vo);
			if (loadmore)
				list.add(i, messageEntity);
			else
				list.add(messageEntity);
		}

	}

	public static Context getContext() {
		return context;
	}

	public void OnClick(View v) throws Exception {
		switch (v.getId()) {
		case R.id.back_iv:
			context = null;
			finish();
			break;
		case R.id.right_iv1:
			Intent intent = new Intent(context, MemberActivity.class);
			intent.putExtra("sessionId", sessionId);
			intent.putExtra("qunid", qunid);
			if (!AbStrUtil.isEmpty(chatid))
				intent.putExtra("chatid", chatid);
			startActivityForResult(intent, MemberCode);
			break;
		case R.id.send_iv:
			sendMsg(send_et.getText().toString(), 1);
			break;
		case R.id.add_iv:
			send_et.clearFocus();
			is_yuyin = false;
			AbAppUtil abAppUtil = new AbAppUtil();
			abAppUtil.closeSoftInput(context);
			// Waits 200 ms after closing the keyboard before toggling the attachment panel through
			// runnable.
			handler.postDelayed(runnable, 200);
			break;
		case R.id.bq:
			AbAppUtil abAppUtil1 = new AbAppUtil();
			abAppUtil1.closeSoftInput(context);
			// The emoji button toggles the emoji panel and its indicator row, and hides the
			// attachment icons when the emoji panel opens.
			if (bq_all_layout.getVisibility() == View.VISIBLE) {
				bq_all_layout.setVisibility(View.GONE);
				add_line.setVisibility(View.GONE);
				page_select.setVisibility(View.GONE);
			} else {
				bq_all_layout.setVisibility(View.VISIBLE);
				add_image_layout.setVisibility(View.GONE);
				add_text_layout.setVisibility(View.GONE);

				add_image_layout2.setVisibility(View.GONE);
				add_text_layout2.setVisibility(View.GONE);

				page_select.setVisibility(View.VISIBLE);
				add_line.setVisibility(View.VISIBLE);

			}

			break;
		case R.id.iv1:// 拍照
			callCaptrueMethod();
			break;
		case R.id.iv2:// 图库
			Intent intent1 = new Intent(context, AlbumActivity.class);
			startActivityForResult(intent1, addImaCode);
			break;
		case R.id.iv3:// 视频
			Intent intent2 = new Intent(context, RecordActivity.class);
			startActivityForResult(intent2, ShowShiPinCode);
			break;
		case R.id.iv4:// 语音
			is_yuyin = is_yuyin ? false : true;
			if (is_yuyin) {
				yuyin_tv.setVisibility(View.VISIBLE);
				send_et.setVisibility(View.GONE);
			} else {
				yuyin_tv.setVisibility(View.GONE);
				send_et.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv5:// 点菜
			Intent intent3 = new Intent(context, DCActivity.class);
			intent3.putExtra("sessionId", sessionId);
			startActivityForResult(intent3, dcCode);
			break;
		case R.id.iv6:// 投票
			Intent intent4 = new Intent(context, TWActivity.class);
			intent4.putExtra("sessionId", sessionId);
			startActivityForResult(intent4, twCode);
			break;
		default:
			break;
		}
	}

	// 语音
	private void initVoice() {
		// Seven level frames for micImageHandler. The screen-dim wake lock keeps the screen on
		// while recording: it is taken on press and released on release, cancel, error or the time
		// limit.
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);

		micImages = new Drawable[] {
				getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02),
				getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04),
				getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_07) };
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "xhd");

	}

	private String imageTemplePath;
	/**
	 * The nine request codes are distinct, 1 to 9, so the switch in onActivityResult can tell each
	 * result apart.
	 */
	private static final int REQUEST_CODE_CAPTURE = 1;
	private static final int REQUEST_CODE_PICTURE = 2;
	private static final int REQUEST_CODE_VIDEO = 3;
	private static final int ShowImageActivity1Code = 4;
	private static final int MemberCode = 7;
	private static final int ShowShiPinCode = 5;
	private static final int addImaCode = 6;
	private static final int dcCode = 8;
	private static final int twCode = 9;

	/**
	 * The camera writes to temp.jpg. Its result opens ShowImageActivity1 as a preview, and a type
	 * 1 answer from there sends the file as message type 3.
	 */
	public void callCaptrueMethod() {
		imageTemplePath = null == DeviceInfo.getSDPath() ? null : DeviceInfo
				.getSDPath() + "/temp.jpg";

		if (DeviceInfo.getSDStatus(this)) {
			Intent mIntent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.parse("file://" + imageTemplePath));
			startActivityForResult(mIntent, REQUEST_CODE_CAPTURE);
		}
	}

	public void callCaptrueVideo() {
		imageTemplePath = null == DeviceInfo.getSDPath() ? null : DeviceInfo
				.getSDPath() + "/temp.mp4";

		if (DeviceInfo.getSDStatus(this)) {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// 指定存储路径，这样就可以保存原图了
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.parse("file://" + imageTemplePath));
			// Quality 0 asks the camera for low quality, and the duration limit is 6 seconds; the
			// result is sent as type 4.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 6);
			startActivityForResult(intent, REQUEST_CODE_VIDEO);
		}
	}

	/**
	 * Picks one image from the gallery; the result only stores the file path in imageTemplePath
	 * and sends nothing.
	 */
	public void callMethod() {
		if (DeviceInfo.getSDStatus(this)) {
			Intent mIntent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(mIntent, REQUEST_CODE_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, whatever their request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAPTURE:
				System.out.println("相机确定");
				Intent intent = new Intent(context, ShowImageActivity1.class);
				intent.putExtra("path", imageTemplePath);
				startActivityForResult(intent, ShowImageActivity1Code);
				System.out.println();
				break;
			case REQUEST_CODE_PICTURE:
				System.out.println("图库点击确定");
				// A missing intent is replaced by an empty one, so getData returns null and the
				// uri check below returns early.
				if (data == null) {
					data = new Intent();
					ToastUtil.showShort(this, "选择图片文件出错");
				}
				Uri uri = data.getData();
				if (uri == null) {
					ToastUtil.showShort(this, "选择图片文件出错");
					return;
				}
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, proj, null,
						null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int columnIndex = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					imageTemplePath = cursor.getString(columnIndex);
					cursor.close();
				}
				break;
			case REQUEST_CODE_VIDEO:
				System.out.println("视频确定");
				upLoad(imageTemplePath, 4);
				break;
			case ShowImageActivity1Code:
				if (data.getIntExtra("type", 0) == 1) {

					// Rebuilds the default capture path when the field is null, so the preview
					// result can still be sent.
					if (imageTemplePath == null) {
						imageTemplePath = null == DeviceInfo.getSDPath() ? null
								: DeviceInfo.getSDPath() + "/temp.jpg";
					}
					upLoad(imageTemplePath, 3);
				}
				// 继续执行下面的视频结果处理
			case ShowShiPinCode:
				// Both the preview and the video recorder answer with type 1; a non-null vediopath
				// is sent as a video.
				if (data.getIntExtra("type", 0) == 1) {
					vediopath = data.getStringExtra("vediopath");
					if (vediopath != null)
						upLoad(vediopath, 4);

				}
				break;
			case addImaCode:
				// A successful return from the album opens the camera. Pictures waiting in
				// Bimp.tempSelectBitmap are sent by onResume.
				callCaptrueMethod();
				break;
			case MemberCode:
				// flag "1" adds a mention of the chosen member to the draft; flag "2" passes the
				// chosen chat back to the caller and closes.
				if ("1".equals(data.getStringExtra("flag"))) {
					String backname = data.getStringExtra("name");
					String str = send_et.getText().toString();
					str += "@" + backname + " ";
					send_et.setText(str);
					send_et.setSelection(send_et.getText().toString().length());
					send_et.setFocusable(true);
					send_et.setFocusableInTouchMode(true);
					send_et.requestFocus();

					// Waits 100 ms after focus is requested before asking for the keyboard. The
					// task runs on the main thread through handler.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							InputMethodManager inputManager = (InputMethodManager) send_et
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(send_et, 0);
						}
					}, 100);

				} else if ("2".equals(data.getStringExtra("flag"))) {
					Intent intent2 = new Intent();
					intent2.putExtra("name", data.getStringExtra("name"));
					intent2.putExtra("id", data.getStringExtra("id"));
					// The caller reads "name" and "id".
					setResult(RESULT_OK, intent2);// 告诉原来的Activity
					finish();
				}
				break;
			case dcCode:
				// After the order or vote screen, the session is reloaded so any message they sent
				// shows up.
				initMsg(true);
				break;
			case twCode:
				initMsg(true);
				break;
			default:

			}
		}
	}

	/**
	 * Scales by separate width and height factors, so the aspect ratio can change. For 800x600 to
	 * 400x300 both factors are 0.5. Filtering is on.
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}

	/**
	 * Takes a frame of the given kind and center-crops it to width by height;
	 * OPTIONS_RECYCLE_INPUT frees the first bitmap.
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * Seconds counted by recordThread, which increments it on its first run right after the press.
	 */
	private int recordTime = 0;
	/**
	 * Default limit of 180 seconds, changeable through setMaxTime.
	 */
	private int max_time = 60 * 3;
	Handler recordHandler = new Handler();
	private Handler micImageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			micImage.setImageDrawable(micImages[msg.what]);
		}

	};

	public void setMaxTime(int time) {
		max_time = time;
	}

	/**
	 * Returning true on press keeps the move and release events coming. The recorder writes to a
	 * new temp AMR file, and the timers start only if startRecord succeeds. Any exception during
	 * setup undoes the pressed state, the wake lock and the overlay.
	 */
	class PressToSpeakListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!CommonUtils.isExitsSdcard()) {
					Toast.makeText(context, "发送语音需要sdcard支持！",
							Toast.LENGTH_SHORT).show();
					return false;
				}
				try {
					v.setPressed(true);
					wakeLock.acquire();
					if (VoicePlayClickListener.isPlaying)
						VoicePlayClickListener.currentPlayListener
								.stopPlayVoice();
					recordingContainer.setVisibility(View.VISIBLE);
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundResource(0);
					micImage.setImageResource(R.drawable.record_back);
					voiceFile = FileUtils.getTempPath() + "/"
							+ FileUtils.getTempAmrFile();
					if (AmrRecord.getInstance().startRecord(voiceFile)) {
						recordHandler.post(recordThread);
						micImageHandler.post(recordMicThread);
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					recordingContainer.setVisibility(View.INVISIBLE);
					Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
					return false;
				}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				recordingContainer.setVisibility(View.INVISIBLE);
				if (wakeLock.isHeld())
					wakeLock.release();
				AmrRecord.getInstance().stopRecord();
				recordHandler.removeCallbacks(recordThread);
				micImageHandler.removeCallbacks(recordMicThread);
				// A release above the button, or a gesture the system cancels, drops the recording
				// without sending.
				if (event.getY() < 0 || event.getAction() == MotionEvent.ACTION_CANCEL) {
					recordTime = 0;
					voiceFile = null;
				} else {
					try {
						// The first tick sets recordTime to 1 at once and the next to 2 one second
						// later, so a release before about one second is refused as too short. A 0
						// means no tick ran, and no toast is shown.
						if (recordTime > 1) {
							upLoad(voiceFile, 2);
							recordTime = 0;
						} else {
							if (recordTime != 0) {
								Toast.makeText(getApplicationContext(), "录音时间太短",
										Toast.LENGTH_SHORT).show();
							}
							recordTime = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();

						Toast.makeText(context, "发送失败，请检测服务器是否连接",
								Toast.LENGTH_SHORT).show();
					}
				}
				return true;
			case MotionEvent.ACTION_MOVE: {
				// A finger above the button, at negative y, shows the release-to-cancel hint and
				// stops the level animation; moving back restores the normal hint.
				if (event.getY() < 0) {

					recordingHint
							.setText(getString(R.string.release_to_cancel));

					recordingHint
							.setBackgroundResource(R.drawable.record_red_bg);

					micImage.setImageResource(R.drawable.record_back);
					micImageHandler.removeCallbacks(recordMicThread);
				} else {
					recordingHint
							.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);

				}
				return true;
			}
			default: {
				return false;
			}
			}
		}
	}

	private String voiceFile;

	/**
	 * Called with a message type: 1 is text, and any other type sends the path in str as a file.
	 * If the session has no stored receivers, a session is tried with the intent's member alone,
	 * and that member and name become the recipient arrays.
	 */
	protected void sendMsg(String str, int tpe) throws Exception {
		Constantss.is_refuse_home = true;
		is_search = false;
		VOList lst = XHDBizProxy.listSessionReceivers(sessionId);
		String[] accs;
		String[] nms;
		if (lst == null || lst.count() == 0) {
			nms = new String[1];
			accs = new String[]{memberId};
			nms[0] = name;
			XHDBizProxy.tryNewSession(accs, nms, "");
		} else {
			nms = new String[lst.count()];
			accs = new String[lst.count()];
			for (int i = 0; i < lst.count(); i++) {
				accs[i] = lst.get(i).getString("MEMBERID");
				nms[i] = lst.get(i).getString("MEMBERNAME");
			}
		}

		if (tpe == 1) {
			// An empty string sends nothing. sendText records whether the text is the field's own
			// content, so only then is the box cleared, and an emoji sent from page 0 leaves the
			// user's draft alone.
			if (!"".equals(str)) {
				final boolean sendText = str.equals(send_et.getText()
						.toString());
				MsgContent mc = new MsgContent();
				mc.setText(str);
				XHDBizProxy.sendMsg(context, accs, nms, mc.toJSONObject()
						.toJSONString(), new AfterInvoker() {

					@Override
					public void afterInvoker(int retVal, Object ret) {
						if (retVal == 99) {
							String[] tStrings = (String[]) ret;
							for (int i = 0; i < tStrings.length; i++) {
								curMsgIds.add(tStrings[i]);
							}
						} else {
							String[] tStrings = (String[]) ret;
							for (int i = 0; i < tStrings.length; i++) {
								curMsgIds.remove(tStrings[i]);
							}
						}
						if (sendText) {
							send_et.setText("");
						}
						initMsg(true);
					}
				});

			}
		} else {
			// Types 2, 3 and 4, voice, photo and video, go through sendFileMsg with the file path;
			// the callback records pending ids and reloads.
			XHDBizProxy.sendFileMsg(context, accs, nms, str,
					new AfterInvoker() {

						@Override
						public void afterInvoker(int retVal, Object ret) {
							if (retVal == 99) {
								String[] tStrings = (String[]) ret;
								for (int i = 0; i < tStrings.length; i++) {
									curMsgIds.add(tStrings[i]);
								}
							} else {
								String[] tStrings = (String[]) ret;
								for (int i = 0; i < tStrings.length; i++) {
									curMsgIds.remove(tStrings[i]);
								}
							}

							initMsg(true);
						}
					});

		}
	}

	/**
	 * With no stored receivers, the memberId/name pair from the intent becomes the recipient, as in
	 * sendMsg. Any failure is caught and only printed.
	 */
	private void sendMsgPics(String[] files) {
		Constantss.is_refuse_home = true;
		is_search = false;
		try {
			VOList lst = XHDBizProxy.listSessionReceivers(sessionId);
			if (lst == null || lst.count() == 0) {
				XHDBizProxy.tryNewSession(new String[] { memberId }, new String[] { name }, "");
				// The receivers are read again after the session is created; if that query still
				// returns null, the count below throws, the catch prints it, and no picture is
				// sent.
				lst = XHDBizProxy.listSessionReceivers(sessionId);
			}
			String[] nms;
			String[] accs;
			nms = new String[lst.count()];
			accs = new String[lst.count()];
			for (int i = 0; i < lst.count(); i++) {
				accs[i] = lst.get(i).getString("MEMBERID");
				nms[i] = lst.get(i).getString("MEMBERNAME");
			}
			XHDBizProxy.sendMsgPics(context, accs, nms, files,
					new AfterInvoker() {

						@Override
						protected void afterInvoker(int retVal, Object ret) {
							if (retVal == 99) {
								String[] tStrings = (String[]) ret;
								for (int i = 0; i < tStrings.length; i++) {
									curMsgIds.add(tStrings[i]);
								}
							} else {
								String[] tStrings = (String[]) ret;
								for (int i = 0; i < tStrings.length; i++) {
									curMsgIds.remove(tStrings[i]);
								}
							}

							initMsg(true);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps sendMsg for the recording and camera paths, showing the failure as a toast instead of
	 * throwing.
	 */
	private void upLoad(String path, final int tpe) {
		try {
			sendMsg(path, tpe);
		} catch (Exception e) {
			ToastUtil.showShort(context, "sendMsg" + e.toString());
			e.printStackTrace();
		}
	}

	/** 当前会话的sessionid */
	public static String sessionId;
	/**
	 * Static, so a search position set by one entry into this screen stays until a send clears it
	 * or the intent sets it again.
	 */
	public static boolean is_search = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the static context before closing; the method returns false for
		// every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			context = null;
			ChatActivity.this.finish();
		}
		return false;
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
			if (send_et.getText().toString().equals("")) {
				add_iv.setVisibility(View.VISIBLE);
				send_iv.setVisibility(View.INVISIBLE);
			} else {
				add_iv.setVisibility(View.GONE);
				send_iv.setVisibility(View.VISIBLE);
			}
			SpUtil.setMsgCG(sessionId, send_et.getText().toString());
		}
	};
	/**
	 * Created on the main thread, so the delayed panel toggle and keyboard request run there.
	 */
	private Handler handler = new Handler();

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Shows or hides the attachment icons based on the first layout's state. It always
			// closes the emoji panel and leaves voice mode by showing the text field.
			if (add_image_layout.getVisibility() == View.GONE) {
				add_image_layout.setVisibility(View.VISIBLE);
				add_text_layout.setVisibility(View.VISIBLE);

				add_image_layout2.setVisibility(View.VISIBLE);
				add_text_layout2.setVisibility(View.VISIBLE);
				add_line.setVisibility(View.VISIBLE);

			} else {
				add_image_layout.setVisibility(View.GONE);
				add_text_layout.setVisibility(View.GONE);

				add_image_layout2.setVisibility(View.GONE);
				add_text_layout2.setVisibility(View.GONE);
				add_line.setVisibility(View.GONE);
			}
			bq_all_layout.setVisibility(View.GONE);
			if (yuyin_tv.getVisibility() == View.VISIBLE) {
				yuyin_tv.setVisibility(View.GONE);
				send_et.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onPause() {
		// Stops any voice playback when the screen leaves the foreground.
		XhdUtil.stopMediaPlayer();
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected void onResume() {

		ArrayList<ImageItem> temp = new ArrayList<ImageItem>();
		// The shared selection is copied and cleared before sending, so a later resume does not
		// send the same pictures again.
		if (Bimp.tempSelectBitmap.size() != 0) {
			temp.addAll(Bimp.tempSelectBitmap);
			Bimp.tempSelectBitmap.clear();
			String[] files = new String[temp.size()];
			for (int i = 0; i < temp.size(); i++) {
				files[i] = temp.get(i).getImagePath();
			}
			sendMsgPics(files);
		}

		super.onResume();
	}

}
