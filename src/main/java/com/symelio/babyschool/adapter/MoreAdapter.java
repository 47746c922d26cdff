/*
 * Backs a list of menu rows, each showing a text label and optionally an icon, for a screen that
 * also holds a WebView. When a row is tapped, the label is first passed to an optional listener,
 * then compared with fixed label strings to pick an action: open the feedback chat, copy the
 * WebView's current URL, open that URL in a browser, or set a global share flag. Both constructors
 * initialize ShareSDK with the context. Private helpers build ShareSDK share requests for WeChat
 * friends and Moments and report the result by toast, and a separate method shows a two-button
 * confirmation dialog.
 */
package com.symelio.babyschool.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.symelio.babyschool.R;
import com.symelio.babyschool.activity.ChatActivity;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.dialog.NiftyDialogBuilder1;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.ToastUtil;

import java.util.HashMap;

//更多adapter
public class MoreAdapter extends BaseAdapter {
	// 上下文
	private Context context;
	// 列表数组
	private String[] list;
	/**
	 * Drawable resource ids matched to list by index; getView reads path[position], so when set it
	 * must be at least as long as list.
	 */
	private int[] path;
	/**
	 * WebView whose URL is read at click time by the copy-link and open-in-browser rows.
	 */
	private WebView view;
	/**
	 * @意义	        构造方法
	 * 
	 * @param context
	 * @param list
	 */
	public MoreAdapter(Context context, String[] list, WebView view) {
		// This constructor leaves path null, so rows keep whatever image the row layout defines.
		this.list = list;
		this.context = context;
		ShareSDK.initSDK(context);
		this.view=view;
	}

	public MoreAdapter(Context context, String[] list, int[] path, WebView view) {
		this.list = list;
		this.path = path;
		this.context = context;
		ShareSDK.initSDK(context);
		this.view = view;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView and getItem are never asked to index it.
		return list != null ? list.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the ViewHolder stored as the view's tag, avoiding repeated
		// findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_more, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The first row gets its own background, and every row sets its background on each bind,
		// because a recycled view may still carry the other one.
		if (position == 0) {
			holder.layout.setBackgroundResource(R.drawable.more_item_select1);
		} else {
			holder.layout.setBackgroundResource(R.drawable.more_item_select2);
		}
		holder.tv.setText(list[position]);
		if (path != null) {
			holder.iv.setImageResource(path[position]);
		}

		// A new listener is attached on every bind so the captured position always matches the row
		// currently shown, including recycled views.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String memberStr = list[position];
				// The listener hears every tap, including labels whose branches below do nothing.
				if (popClickListener != null) {
					popClickListener.onClick(memberStr);
				}
				final Intent intent = new Intent();
				
				// Actions are chosen by exact label text, so labels passed in must match these
				// strings; any other label only reaches the listener.
				if ("新建信息".equals(memberStr)) {// 新建信息
				} else if ("记录成长".equals(memberStr)) {// 记录成长
				} else if ("扫一扫".equals(memberStr)) {// 扫一扫
				} else if ("意见反馈".equals(memberStr)) {// 意见反馈
					String kfAccount = SpUtil.getKfAccount();
					// An empty stored account shows a toast instead of opening the chat.
					if("".equals(kfAccount)){
						ToastUtil.showLong(context, "暂未设置意见与反馈账号!");
						
					}else{
					intent.setClass(context, ChatActivity.class);
					intent.putExtra("name", "意见与反馈");
					context.startActivity(intent);
					}
				} else if ("复制链接".equals(memberStr)) {// 复制链接
					ClipboardManager cm = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// Copies whatever URL the WebView reports at the moment of the tap.
					cm.setText(view.getUrl());
					ToastUtil.showShort(context, "已复制");
				} else if ("在浏览器中打开".equals(memberStr)) {// 在浏览器中打开

					String url = view.getUrl();
					// With no page loaded the URL is null and the tap does nothing; otherwise the
					// context must be an Activity or the cast fails.
					if (url != null) {
						intent.setAction(Intent.ACTION_VIEW);
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						((Activity) context).startActivity(intent);
					}
				} else if ("分享到成长记录".equals(memberStr)) {// 分享到成长记录

					// Only sets a static flag in Constantss; nothing else happens here.
					Constantss.is_refuse_growup = true;
				} else if ("添加孩子".equals(memberStr)) {// 添加孩子
				} else if ("添加孩子家长".equals(memberStr)) {// 添加孩子家长
					
				}
			}

		

		});
		return convertView;
	}

	

	/**
	 * 分享给微信好友
	 * 
	 */
	private void shareWechat() {
		// Fixed title, text and addresses, with the image read from the path in
		// Constantss.FILE_NAME.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("测试分享的标题");//分享文本的标题
		sp.setTitleUrl("http://sharesdk.cn"); //分享网页的地址
		sp.setText("测试分享的文本");// 要分享的文本
		sp.setSite("发布分享的网站名称");// 要分享的网站名称
		sp.setSiteUrl("发布分享网站的地址");// 要分享的网站的地址
		sp.setUrl("http://www.baidu.com");// 要分享的网站的地址2
		sp.setImagePath(Constantss.FILE_NAME);

		// 初始化微信好友分享接口
		Platform weixin = ShareSDK.getPlatform(Wechat.NAME);

		// Result callbacks show a toast for success, failure or cancel.
		weixin.setPlatformActionListener(new PlatformActionListener() {

			public void onError(Platform platform, int action, Throwable t) {
				System.out.println("3331");
				ToastUtil.showLong(context, "分享失败");
			}

			public void onComplete(Platform platform, int action,
					HashMap<String, Object> arg2) {
				ToastUtil.showLong(context, "分享成功");
				System.out.println("3332");
			}

			public void onCancel(Platform platform, int action) {
				ToastUtil.showLong(context, "分享取消");
				System.out.println("3333");
			}
		});
		// 执行图文分享
		weixin.share(sp);
	}
	
	// 分享到微信朋友圈
	private void shareWechatMoments() {
		// Same parameters as shareWechat; only the target platform differs.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("测试分享的标题");//分享文本的标题
		sp.setTitleUrl("http://sharesdk.cn"); //分享网页的地址
		sp.setText("测试分享的文本");// 要分享的文本
		sp.setSite("发布分享的网站名称");// 要分享的网站名称
		sp.setSiteUrl("发布分享网站的地址");// 要分享的网站的地址
		sp.setUrl("http://www.baidu.com");// 要分享的网站的地址2
		sp.setImagePath(Constantss.FILE_NAME);

		// 初始化微信朋友圈分享接口
		Platform weixin = ShareSDK.getPlatform(WechatMoments.NAME);

		weixin.setPlatformActionListener(new PlatformActionListener() {

			public void onError(Platform platform, int action, Throwable t) {
				System.out.println("3331");
				ToastUtil.showLong(context, "分享失败");
				ToastUtil.showLong(context, "onError");
			}

			public void onComplete(Platform platform, int action,
					HashMap<String, Object> arg2) {
				ToastUtil.showLong(context, "分享成功");
				System.out.println("3332");
			}

			public void onCancel(Platform platform, int action) {
				ToastUtil.showLong(context, "分享取消");
				System.out.println("3333");
			}
		});
		// 执行图文分享
		weixin.share(sp);
	}
	
	/**
	 * The left button is labelled cancel and the right one confirm, but both only dismiss the
	 * dialog.
	 */
	public void showShaChuDialog() {
		final NiftyDialogBuilder1 dialogBuilder = NiftyDialogBuilder1
				.getInstance(context);
		dialogBuilder
				.setTitle("清空信息列表")
				.setMessage("您确定要清空信息列表吗？")
				.setPositiveButtonText("取消")
				.setNegativeButtonText("确定")
				.setPositiveButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {// 取消

						dialogBuilder.dismiss();
					}
				}).setNegativeButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {// 确定

						dialogBuilder.dismiss();
					}
				}).show();
	}
	class ViewHolder {
		RelativeLayout layout;
		TextView tv;
		ImageView iv;
	}

	/**
	 * When null, taps run only the built-in label actions.
	 */
	OnPopClickListener popClickListener;

	public interface OnPopClickListener {
		void onClick(String str);

		void onClick();
	}

	public void setOnPopClickListener(OnPopClickListener popClickListener) {
		this.popClickListener = popClickListener;
	}
}
