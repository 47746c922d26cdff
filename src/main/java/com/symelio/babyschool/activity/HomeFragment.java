/*
 * Shows the chat-session list for the home tab and routes taps on it to chat, search, scan and
 * new-message screens. onAttach may show the identity or update dialog, then builds the long-press
 * menu and the "more" popup. onCreateView reuses or inflates the layout, wires the list and
 * pull-to-refresh, and calls initdata. initdata rebuilds messageEntities from
 * XHDBizProxy.listSessions and posts to refuseHandler, which binds or refreshes the HomeAdapter.
 * messageEntities is one shared list, so list positions, dialog positions and adapter rows all
 * index the same entries. Results from the launched screens come back through onActivityResult.
 */
package com.symelio.babyschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.util.AbStrUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.symelio.babyschool.BaseApplication;
import com.symelio.babyschool.R;
import com.symelio.babyschool.ZXing.CaptureActivity;
import com.symelio.babyschool.adapter.HomeAdapter;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.XHDBaseApplication;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.dialog.HomeMenuDialog;
import com.symelio.babyschool.dialog.MorePopupWindow;
import com.symelio.babyschool.dialog.NiftyDialogBuilder1;
import com.symelio.babyschool.entity.MessageEntity;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.verson.DownloadService;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener{
	private Context context;
	private ListView listView;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int CaptureCode=101;
	public static final int NewBuildCode=102;
	public static final int GOChat=103;

	/**下拉刷新*/
	private AbPullToRefreshView mAbPullToRefreshView;
	
	private ImageView more_iv;
	private ImageView search_iv;
	private TextView title;
	private MorePopupWindow pop;
	/**
	 * Labels and icons are parallel arrays, one icon per label at the same index. The popup
	 * listener compares these exact label strings, so renaming one means changing its equals check
	 * too.
	 */
	private String[] list=new String[]{"新建信息","扫一扫","意见反馈"};
	private  int[] path={R.drawable.new_build,R.drawable.shaomiao,R.drawable.feedback};
	/**
	 * Set when the popup is dismissed and cleared 100 ms later by dispophandler. Until then
	 * onClick ignores the more button instead of reopening the popup.
	 */
	boolean is_dismissing=false;
	
	HomeMenuDialog dialog;
	
	public static HomeFragment homeFragment;
	HomeAdapter adapter;
	List<MessageEntity> messageEntities;

	int max_time=11;
	int recordTime=0;
	Handler recordHandler=new Handler();
	
	/**刷新UI*/
	Handler refuseHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A message can arrive before onCreateView has stored contentView, so getView is tried
			// next. If there is still no view, the data stays in messageEntities for the next
			// bind.
			if(contentView==null){
				contentView = (LinearLayout) HomeFragment.this.getView();
				if(contentView==null){
					return;
				}
			}
			if(adapter!=null){
				if(listView!=null){
					adapter.setList(messageEntities);
				}else{
					listView=(ListView) contentView.findViewById(R.id.listView);
					listView.setAdapter(adapter);
				}
			}else{
				if(listView==null){
					listView=(ListView) contentView.findViewById(R.id.listView);
				}
				adapter = new HomeAdapter(context, messageEntities);
				if(listView!=null){
					listView.setAdapter(adapter);
				}
			}
			
		};
	};
	
	Handler dispophandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			is_dismissing=false;
			
		};
	};

	/**
	 * Kept across onCreateView calls so the inflated layout is reused rather than inflated again.
	 */
	public LinearLayout contentView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context=activity;

		// The identity choice wins over the update prompt. updateApp is cleared before the check,
		// so the update prompt is offered at most once per raised flag, and not at all while a
		// download is running.
		if(XHDBizProxy.mustSelectSF()){
			showChoiceSFDialog();
		}else if(XHDBizProxy.updateApp){
			XHDBizProxy.updateApp=false;
			if(XHDBizProxy.updateLog!=null&&XHDBizProxy.updateUrl!=null&&!DownloadService.is_loading){
				showGengxiDialog(XHDBizProxy.updateLog, XHDBizProxy.updateUrl);
			}
		}

		// Created here so the clear() at the start of onCreateView always has a list to work on.
		messageEntities=new ArrayList<MessageEntity>();

		dialog=new HomeMenuDialog(activity);
		dialog.setOnDialogClickListener(new HomeMenuDialog.OnDialogClickListener() {
			@Override
			public void onZhiding(int position) {
				// Pinned state is read from the "[置顶]" marker in the content text, and the flag
				// sent is the opposite, so the call toggles it. initdata then reloads the order.
				if(messageEntities.get(position).getContent().contains("[置顶]")){
					XHDBizProxy.setSessionTop(messageEntities.get(position).getHuihuaId(),false);
				}else{
					XHDBizProxy.setSessionTop(messageEntities.get(position).getHuihuaId(),true);
				}
				initdata();
			}
			@Override
			public void onClick(int p){
				try{
					// p is the position the long-click listener passed to dialog.show, so it
					// indexes messageEntities as loaded at that moment.
					XHDBizProxy.deleteSession(messageEntities.get(p).getHuihuaId());
					initdata();
				}catch(Exception e){
					ToastUtil.showLong(context,"delete :"+e.toString());
					e.printStackTrace();
				}
			}
		});
		
		pop=new MorePopupWindow(context, list,path);
		pop.setOnPopClickListener(new MorePopupWindow.OnPopClickListener() {
			@Override
			public void onClick(String name) {
				Intent intent=new Intent();
				if(name.equals("扫一扫")){
					intent.setClass(context, CaptureActivity.class);
					startActivityForResult(intent, CaptureCode);
				}else if (name.equals("新建信息")){
					intent.setClass(context, NewBuildActivity.class);
					startActivityForResult(intent, NewBuildCode);
				}
			}
			@Override
			public void onClick() {
			}
		});
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				is_dismissing=true;
				System.out.println("pop  onDismiss   is_dismissing");
				dispophandler.sendEmptyMessageDelayed(0, 100);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		messageEntities.clear();
		if(contentView==null)contentView = (LinearLayout) inflater.inflate(
				R.layout.fragment_home, null);
		ViewGroup p = (ViewGroup) contentView.getParent();
		// A view can have only one parent, so a reused contentView is detached from its old
		// container before being returned again.
		if (p != null) p.removeView(contentView);
		
		mAbPullToRefreshView=(AbPullToRefreshView) contentView.findViewById(R.id.mPullRefreshView);
		/**设置是否显示底部加载栏*/
		mAbPullToRefreshView.setShowFooter(false);
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				// The spinner is closed at once, and the fetch callback is empty, so this refresh
				// does not rebuild the list itself.
				mAbPullToRefreshView.onHeaderRefreshComplete();
				try {
					XHDBizProxy.listNewMsgs(context, new AfterInvoker(){
						@Override
						protected void afterInvoker(int retVal, Object ret) {
						}
					});
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		search_iv=(ImageView)contentView.findViewById(R.id.right_iv2);
		more_iv=(ImageView)contentView.findViewById(R.id.right_iv1);
		more_iv.setOnClickListener(this);
		search_iv.setOnClickListener(this);
		search_iv.setVisibility(View.VISIBLE);
		more_iv.setVisibility(View.VISIBLE);
		title=(TextView) contentView.findViewById(R.id.title_tv);
		title.setText(getResources().getString(R.string.app_name));
		listView=(ListView) contentView.findViewById(R.id.listView);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The last argument is true when the session is not pinned, and false when it
				// already carries the pin marker.
				if(messageEntities.get(arg2).getContent().contains("[置顶]")){
					dialog.show(arg2, messageEntities.get(arg2).getContactsname(), false);
				}else{
					dialog.show(arg2, messageEntities.get(arg2).getContactsname(), true);
				}
				return true;
			}
		}); 
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Any unread count other than "0" raises Constantss.is_refuse_home. initdata
				// clears it on its next run.
				if(!"0".equals(messageEntities.get(arg2).getUnreads())){
					Constantss.is_refuse_home=true;
				}
				Intent intent =new Intent(context, ChatActivity.class);
				intent.putExtra("sessionId", messageEntities.get(arg2).getHuihuaId());
				intent.putExtra("name", messageEntities.get(arg2).getContactsname());
				startActivityForResult(intent, GOChat);
			}
		});
		adapter = new HomeAdapter(context, messageEntities);
		listView.setAdapter(adapter);
		initdata();
		return contentView;
	}
	
	public void setMaxTime(int time){
		max_time=time;
	}
	
	public static HomeFragment getHomeFragment(){
		return homeFragment;
	}

	/**
	 * Clears the existing list in place rather than replacing it, so the adapter built over it
	 * sees the new rows. DIRECTION 1 marks the last message as the user's own. If listSessions
	 * throws partway, rows added so far are kept and the refresh is still posted.
	 */
	public void initdata(){
		Constantss.is_refuse_home=false;
		if(messageEntities==null){
			messageEntities = new ArrayList<MessageEntity>();
		}else{
			messageEntities.clear();
		}

		try {
			VOList voList= XHDBizProxy.listSessions(XHDBaseApplication.getTheApp());
			if(voList!=null){
				for(int i=0;i<voList.count();i++){
					CommonVO vo = voList.get(i);
					MessageEntity messageEntity = new MessageEntity();
					messageEntity.setContactsname(vo.getString("TITLE"));
					if(vo.getInt("DIRECTION")==1){
						messageEntity.setIs_my(true);
					}else{
						messageEntity.setIs_my(false);
					}
					messageEntity.setUnreads(vo.getString("UNREADS"));
					messageEntity.setTime(vo.getString("LASTTIME1"));
					messageEntity.setHuihuaId(vo.getString("SESSIONID"));
					messageEntity.setUserid(vo.getString("SID"));
					messageEntity.setContent(vo.getString("MSGLABEL"));
					messageEntity.setFaild(vo.getString("FAILED"));
					messageEntities.add(messageEntity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		refuseHandler.sendEmptyMessage(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.right_iv1:
				System.out.println("pop  onclick");
				// Inside the 100 ms after a dismiss the tap is dropped, and the popup is shown
				// only if it is not already showing.
				if(is_dismissing){
					System.out.println("pop  null");
					return;
				}
				if(!pop.isShowing()){
					pop.show(more_iv);
				}
				break;
			case R.id.right_iv2:
				Intent intent=new Intent(context,MessageSearchActivity.class);
				startActivity(intent);
				break;
		}
	}
	/**
	 * Literal backslash-n pairs in the log become real line breaks. The "later" button only
	 * dismisses. "Update now" starts DownloadService with XHDBizProxy.updateUrl as its "url"
	 * extra.
	 */
	public void showGengxiDialog(String message,final String gengXinUrl){
		final NiftyDialogBuilder1 dialogBuilder=NiftyDialogBuilder1.getInstance(context);

		dialogBuilder
		.setTitle("版本更新")
		.setMessage(message.replace("\\n","\n"))
		.setPositiveButtonText("下次再说")
		.setNegativeButtonText("立即更新")
		.setPositiveButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
			}
		})
		.setNegativeButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				
				
				Intent intent = new Intent(context, DownloadService.class);
				intent.putExtra("url", XHDBizProxy.updateUrl);
				BaseApplication.mInstance.startService(intent);
			}
		}).show();
	}
	
	public void showChoiceSFDialog(){
		final NiftyDialogBuilder1 dialogBuilder=NiftyDialogBuilder1.getInstance(context);

		// Dismissing or choosing the teacher button leaves settings unchanged. Only the parent
		// button calls SpUtil.setParentUser and opens ParentInActivity.
		dialogBuilder
		.setTitle("退出")
		.setMessage("请选择您的身份")
		.setPositiveButtonText("我是老师")
		.setNegativeButtonText("我是家长")
		.setPositiveButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
			}
		})
		.setNegativeButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();

				SpUtil.setParentUser();
				Intent intent =new Intent(context,ParentInActivity.class);
				startActivity(intent);
			}
		}).show();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Reloads only once an adapter exists, that is after onCreateView has run. The hint can
		// change before the view is built.
		if(isVisibleToUser){
			if(adapter!=null){
				initdata();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	public static String swapCase(String str){
		if(AbStrUtil.isEmpty(str)){
			return str;
		}
        char [] buffer = str.toCharArray();
        for(int i=0;i<buffer.length;i++){
			if(Character.isUpperCase(buffer[i])){
				buffer[i] = Character.toLowerCase(buffer[i]);
			}else if(Character.isTitleCase(buffer[i])){
			}else if(Character.isLowerCase(buffer[i])){
			}
		}
        return new String(buffer);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
				case CaptureCode:
					String code=data.getStringExtra("code");
					boolean b=false;
					try {
						// A true result means XHDBizProxy handled the code itself. An exception
						// counts as unhandled.
						b=XHDBizProxy.viewQrCode(context, code);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!b) {
						if(code!=null&&!code.equals("")){
							// Once lowercased, any scheme spelling beginning with http opens in
							// WebActivity with the original code. Any other non-empty text is
							// copied to the clipboard and shown in a dialog.
							if (swapCase(code).startsWith("http")) {
								Intent intent=new Intent(context, WebActivity.class);
								intent.putExtra("url",code);
								startActivity(intent);
							}else{
								Copy(code);
								showCodeDialog(code);
							}
						}
					}
					break;
				case NewBuildCode:
					if(resultCode==Activity.RESULT_OK){
						// The returned Intent is reused as is, retargeted to ChatActivity, so its
						// extras pass straight through.
						data.setClass(context, ChatActivity.class);
						startActivity(data);
					}
					break;
				case GOChat:
					if(resultCode==Activity.RESULT_OK){
						String[] accs=new String[1];
						String memberId=data.getStringExtra("id");
						accs[0]=data.getStringExtra("id");
						String name=data.getStringExtra("name");
						String sessionId="";
						try {
							// The session id is worked out from a one-element array holding the
							// returned "id". If the call fails, sessionId stays empty and no chat
							// is opened.
							sessionId=XHDBizProxy.calSessionId(accs);
						} catch (Exception e) {
							e.printStackTrace();
						}
						data.setClass(context, ChatActivity.class);
						data.putExtra("sessionId", sessionId);
						data.putExtra("memberId", memberId);
						data.putExtra("name", name);
						if(!"".equals(sessionId)){
							startActivity(data);
						}
					}
					break;
			}
		}
	}

	public void showCodeDialog(String code){
		final NiftyDialogBuilder1 dialogBuilder=NiftyDialogBuilder1.getInstance(context);
		dialogBuilder
		.setTitle("已复制到剪切板")
		.setMessage(code)
		.setNegativeButtonText("确定")
		.setNegativeButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
			}
		}).show();
	}

	@SuppressWarnings("deprecation")
	private void Copy(String toCopyStr) {
		// Uses the deprecated android.text ClipboardManager, hence the suppression above.
		ClipboardManager cm=(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(toCopyStr);
	}
}
