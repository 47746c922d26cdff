/*
 * Turns a conversation's MessageEntity list into list rows and handles what the user does with
 * them. getItemViewType maps each message's msgflag and is_my to one of eleven types. That type
 * indexes LAYOUTS, decides which ViewHolder ids are found and chooses the binding branch in
 * getView. A long press on a message's content goes to showMenu, which opens ChatMenuDialog; the
 * chosen label comes back to onMenu, which forwards, shares, saves, decodes a QR code or passes
 * the action on. Actions that change the conversation, such as resend, delete, mention and private
 * chat, are left to the host through OnSendAgainClickListener.
 */
package com.symelio.babyschool.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.ZXing.RGBLuminanceSource;
import com.symelio.babyschool.activity.ChatGalleryAC;
import com.symelio.babyschool.activity.ChoseActivity;
import com.symelio.babyschool.activity.WebActivity;
import com.symelio.babyschool.app.Constantss;
import com.symelio.babyschool.biz.AfterInvoker;
import com.symelio.babyschool.biz.MsgContent;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dialog.ChatMenuDialog;
import com.symelio.babyschool.entity.MessageEntity;
import com.symelio.babyschool.entity.NewsEntity;
import com.symelio.babyschool.util.BitmapCache;
import com.symelio.babyschool.util.DeviceInfo;
import com.symelio.babyschool.util.ExpressionUtil;
import com.symelio.babyschool.util.FileUtils;
import com.symelio.babyschool.util.ShareUtil;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.util.XhdUtil;
import com.symelio.babyschool.viewcomponent.NewsFathersView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

/**
 * 聊天记录。Messages of others are drawn on the left (rows ending in 1), the user's own on the
 * right (rows ending in 2) with a progress mark while sending and a resend mark when the send
 * failed. msgflag picks the row: t/l text, i picture, a voice, v video, n news; anything else is a
 * centred notice. A long press opens ChatMenuDialog for the message.
 */
public class ChatAdapter extends BaseAdapter {
	private Context context;
	private List<MessageEntity> list;
	/** 会话名称，对话框标题里代替没有名字的对方 */
	private String name;
	private String qunid;
	private BitmapCache cache = new BitmapCache();
	/**
	 * Null until the host sets it; every use checks it, so without a host the resend, delete,
	 * mention and private-chat actions do nothing.
	 */
	OnSendAgainClickListener onSendAgainClickListener;

	/**
	 * Each message kind has a left type and a right type one above it, so adding is_my (0 or 1) to
	 * the left value picks the side; OTHER has no pair.
	 */
	private static final int TEXT1 = 0, TEXT2 = 1, IMAGE1 = 2, IMAGE2 = 3, VOICE1 = 4, VOICE2 = 5,
			VIDEO1 = 6, VIDEO2 = 7, NEWS1 = 8, NEWS2 = 9, OTHER = 10;

	public ChatAdapter(Context context, List<MessageEntity> list, String name, String qunid) {
		super();
		this.context = context;
		this.list = list;
		this.name = name;
		this.qunid = qunid;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of types, 0 through OTHER = 10, because the ListView rejects a
		// type at or above this count.
		return 11;
	}

	@Override
	public int getItemViewType(int position) {
		MessageEntity entity = list.get(position);
		// Example: the user's own picture gives IMAGE1 + 1 = 3, which loads item_chat_image2; a
		// notice is OTHER whichever side sent it.
		int my = entity.getIs_my() ? 1 : 0;
		String flag = entity.getMsgflag();
		if (MsgContent.MSGTYPE_TEXT.equals(flag) || MsgContent.MSGTYPE_LINK.equals(flag)) {
			return TEXT1 + my;
		} else if (MsgContent.MSGTYPE_IMAGE.equals(flag)) {
			return IMAGE1 + my;
		} else if (MsgContent.MSGTYPE_AUDIO.equals(flag)) {
			return VOICE1 + my;
		} else if (MsgContent.MSGTYPE_VIDEO.equals(flag)) {
			return VIDEO1 + my;
		} else if (MsgContent.MSGTYPE_NEWS.equals(flag)) {
			return NEWS1 + my;
		}
		return OTHER;
	}

	/**
	 * Indexed by view type, so this order must match the constants above exactly.
	 */
	private static final int[] LAYOUTS = { R.layout.item_chat1, R.layout.item_chat2,
			R.layout.item_chat_image1, R.layout.item_chat_image2, R.layout.item_chat_voice1,
			R.layout.item_chat_voice2, R.layout.item_chat_video1, R.layout.item_chat_video2,
			R.layout.item_chat11, R.layout.item_chat22, R.layout.item_chat1122 };

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageEntity entity = list.get(position);
		int type = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			// The ListView only hands back a view from a row of the same type, so a reused
			// holder's fields fit this layout.
			convertView = View.inflate(context, LAYOUTS[type], null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The time is shown when it differs from the message before.
		if (position > 0 && entity.getTime() != null
				&& entity.getTime().equals(list.get(position - 1).getTime())) {
			holder.time_tv.setVisibility(View.GONE);
		} else {
			holder.time_tv.setVisibility(View.VISIBLE);
			holder.time_tv.setText(entity.getTime());
		}

		// Senders are named in group sessions only (FROMERNAME is set there).
		if (holder.from_tv != null) {
			// Only an exactly empty name hides the label; a long press on a shown name hands the
			// name to onfromLongClick.
			if ("".equals(entity.getFromName())) {
				holder.from_tv.setVisibility(View.GONE);
			} else {
				holder.from_tv.setVisibility(View.VISIBLE);
				holder.from_tv.setText(entity.getFromName());
				holder.from_tv.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (onSendAgainClickListener != null) {
							onSendAgainClickListener.onfromLongClick(entity.getFromName());
						}
						return true;
					}
				});
			}
		}

		// Sending state of the user's own messages.
		if (holder.pro != null) {
			// A message still in flight shows the spinner even if its is_send is "0"; only a
			// finished send marked "0" shows the resend mark.
			if (entity.isInSending()) {
				holder.pro.setVisibility(View.VISIBLE);
				holder.refuse.setVisibility(View.GONE);
			} else if ("0".equals(entity.getIs_send())) {
				holder.pro.setVisibility(View.GONE);
				holder.refuse.setVisibility(View.VISIBLE);
			} else {
				holder.pro.setVisibility(View.GONE);
				holder.refuse.setVisibility(View.GONE);
			}
			// The resend tap passes the message id rather than the position, so it stays correct
			// after rows move.
			holder.refuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onSendAgainClickListener != null) {
						onSendAgainClickListener.onClick(entity.getMessageid());
					}
				}
			});
		}

		// One long-press listener per bind, attached to whichever content view the row's type
		// uses.
		View.OnLongClickListener menu = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMenu(position);
				return true;
			}
		};
		// Used as a local file path by the voice length, saving and QR decoding steps.
		final String path = entity.getUrl();
		switch (type) {
		case TEXT1:
		case TEXT2:
		case OTHER:
			// Link messages share the text row, so a link shows as its plain content.
			holder.chat_tv.setText(ExpressionUtil.getExpressionString(context,
					entity.getContent(), Constantss.bqZz));
			holder.chat_tv.setOnLongClickListener(menu);
			break;
		case IMAGE1:
		case IMAGE2:
			// The loading picture is set first so a recycled row does not show another message's
			// image; a null bitmap leaves it in place.
			holder.ima_iv.setImageResource(R.drawable.tpjzz);
			cache.displayBmp(holder.ima_iv, "", path, new BitmapCache.ImageCallback() {
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
			holder.ima_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The viewer pages through the session's files, starting at this message.
					Intent intent = new Intent(context, ChatGalleryAC.class);
					// Example: a path /x/chat/a.jpg sends /x/chat/ as the folder, with the message
					// id as the starting point.
					intent.putExtra("path", path.substring(0, path.lastIndexOf("/") + 1));
					intent.putExtra("msgid", entity.getMessageid());
					context.startActivity(intent);
				}
			});
			holder.ima_iv.setOnLongClickListener(menu);
			break;
		case VOICE1:
		case VOICE2:
			// secs stays 0 when the duration cannot be read, and the length label is then blank; 5
			// seconds shows as 5''.
			int secs = 0;
			try {
				secs = XhdUtil.getAmrDuration(path);
			} catch (IOException e) {
				// not downloaded yet
			}
			holder.s_tv.setText(secs > 0 ? secs + "''" : "");
			// Copied into finals so a later tap plays with the values of this bind.
			final int voiceSecs = secs;
			final ImageView voiceIv = holder.voice_iv;
			final boolean my = entity.getIs_my();
			holder.voice_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					XhdUtil.palyRecord(my, voiceIv, path, voiceSecs);
				}
			});
			holder.voice_layout.setOnLongClickListener(menu);
			break;
		case VIDEO1:
		case VIDEO2:
			final ViewHolder vh = holder;
			// A recycled row may still be playing its previous message's video, so playback is
			// stopped and the thumbnail shown again before binding.
			vh.videoView.stopPlayback();
			vh.videoView.setVisibility(View.GONE);
			vh.video_iv.setVisibility(View.VISIBLE);
			vh.video_top_iv.setVisibility(View.VISIBLE);
			// The thumbnail is made from the file on each bind; when it cannot be made, the
			// loading picture stands in.
			Bitmap thumb = XhdUtil.createVideoThumbnail(path);
			if (thumb != null) {
				vh.video_iv.setImageBitmap(thumb);
			} else {
				vh.video_iv.setImageResource(R.drawable.tpjzz);
			}
			// A tap plays the video in place of its thumbnail; at its end the thumbnail returns.
			vh.video_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps during playback are ignored rather than restarting the video.
					if (vh.videoView.isPlaying()) {
						return;
					}
					vh.video_iv.setVisibility(View.GONE);
					vh.video_top_iv.setVisibility(View.GONE);
					vh.videoView.setVisibility(View.VISIBLE);
					vh.videoView.setVideoPath(path);
					vh.videoView.start();
				}
			});
			vh.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					vh.videoView.setVisibility(View.GONE);
					vh.video_iv.setVisibility(View.VISIBLE);
					vh.video_top_iv.setVisibility(View.VISIBLE);
				}
			});
			vh.video_layout.setOnLongClickListener(menu);
			break;
		case NEWS1:
		case NEWS2:
			if (entity.getNewsEntities() != null) {
				holder.newsView.setNewsEntities(entity.getNewsEntities());
			}
			// The news view reports long presses through its own listener, which opens the same
			// menu.
			holder.newsView.setViewLongClickListener(new NewsFathersView.ViewLongClickListener() {
				@Override
				public void onLongClick() {
					showMenu(position);
				}
			});
			break;
		}
		return convertView;
	}

	/**
	 * The view ids differ between the left and right rows; the fields a row lacks stay null.
	 */
	class ViewHolder {
		TextView time_tv, from_tv, chat_tv, s_tv;
		View pro, refuse, voice_layout, video_layout;
		ImageView ima_iv, voice_iv, video_iv, video_top_iv;
		VideoView videoView;
		NewsFathersView newsView;

		/**
		 * Each field takes the first of its ids that this layout contains, so one holder class
		 * serves both sides and every row type.
		 */
		ViewHolder(View v) {
			time_tv = (TextView) v.findViewById(R.id.time_tv);
			from_tv = (TextView) v.findViewById(R.id.from_tv);
			chat_tv = (TextView) find(v, R.id.chat_tv, R.id.chat_tv2);
			pro = find(v, R.id.text_pro, R.id.ima_pro, R.id.voice_pro, R.id.video_pro);
			refuse = find(v, R.id.text_refuse2, R.id.ima_refuse2, R.id.voice_refuse2,
					R.id.video_refuse2);
			ima_iv = (ImageView) find(v, R.id.ima_chat_iv, R.id.ima_chat_iv2);
			voice_layout = find(v, R.id.voice_layout, R.id.voice_layout2);
			voice_iv = (ImageView) find(v, R.id.voice_chat_iv, R.id.voice_chat_iv2);
			s_tv = (TextView) find(v, R.id.s_tv, R.id.s_tv2);
			video_layout = find(v, R.id.video_layout, R.id.video_layout2);
			video_iv = (ImageView) find(v, R.id.video_chat_iv, R.id.video_chat_iv2);
			video_top_iv = (ImageView) find(v, R.id.video_top_iv, R.id.video_top_iv2);
			videoView = (VideoView) v.findViewById(R.id.videoView);
			newsView = (NewsFathersView) v.findViewById(R.id.newsView);
		}

		/**
		 * Returns null when the layout has none of the ids; getView only uses the fields its row
		 * type needs and checks from_tv and pro for null.
		 */
		private View find(View v, int... ids) {
			for (int id : ids) {
				View view = v.findViewById(id);
				if (view != null) {
					return view;
				}
			}
			return null;
		}
	}

	/**
	 * The menu's title names the sender: "我", the group member, or else the session name.
	 * "@TA" and "私聊" are offered for named senders of group sessions.
	 */
	private void showMenu(final int position) {
		final MessageEntity entity = list.get(position);
		String title;
		if (entity.getIs_my()) {
			title = "我";
		} else if (!"".equals(entity.getFromName())) {
			title = entity.getFromName();
		} else {
			title = name;
		}
		// Example: a group member's message with a name gives is_ta true; the user's own message,
		// or one with an empty sender name, gives false.
		boolean is_ta = !entity.getIs_my() && !"".equals(entity.getFromName());
		ChatMenuDialog dialog = new ChatMenuDialog(context);
		dialog.setOnDialogClickListener(new ChatMenuDialog.OnDialogClickListener() {
			@Override
			public void onClick(String str, int pos) {
				// The dialog returns the position it was shown with, and onMenu reads the message
				// again from the list at that position.
				onMenu(str, pos);
			}
		});
		dialog.show(entity, title, position, is_ta);
	}

	private void onMenu(String str, int position) {
		MessageEntity entity = list.get(position);
		String flag = entity.getMsgflag();
		String path = entity.getUrl();
		// Labels are compared with the exact strings ChatMenuDialog sends back; an unknown label
		// does nothing.
		if ("转发".equals(str)) {
			Intent intent = new Intent(context, ChoseActivity.class);
			intent.putExtra("msg", forwardMsg(entity));
			context.startActivity(intent);
		} else if ("删除".equals(str)) {
			if (onSendAgainClickListener != null) {
				onSendAgainClickListener.onDelete(position);
			}
		} else if ("分享到微信".equals(str) || "分享到微信朋友圈".equals(str)) {
			// Pictures share the file path, news shares its first item's link and description, and
			// everything else shares its text content; the unused values stay empty strings.
			boolean moments = "分享到微信朋友圈".equals(str);
			String text = "", pic = "", url = "", title = "";
			if (MsgContent.MSGTYPE_IMAGE.equals(flag)) {
				pic = path;
			} else if (MsgContent.MSGTYPE_NEWS.equals(flag) && entity.getNewsEntities() != null
					&& entity.getNewsEntities().size() > 0) {
				NewsEntity news = entity.getNewsEntities().get(0);
				url = news.getUrl();
				title = news.getDescription();
			} else {
				text = entity.getContent();
			}
			if (moments) {
				ShareUtil.shareWechatMoments(context, text, pic, url, title);
			} else {
				ShareUtil.shareWechat(context, text, pic, url, title);
			}
		} else if ("分享到成长记录".equals(str)) {
			// The flag is set before the call and reset only if the call throws.
			Constantss.is_refuse_growup = true;
			AfterInvoker invoker = new AfterInvoker() {
				@Override
				protected void afterInvoker(int retVal, Object ret) {
					if (retVal == 1) {
						ToastUtil.showLong(context, "分享成功");
					}
					if (retVal == 0) {
						ToastUtil.showLong(context, "分享失败");
					}
				}
			};
			try {
				if (MsgContent.MSGTYPE_IMAGE.equals(flag) || MsgContent.MSGTYPE_AUDIO.equals(flag)
						|| MsgContent.MSGTYPE_VIDEO.equals(flag)) {
					XHDBizProxy.sendRecord(context, "", path, "", invoker);
				} else {
					XHDBizProxy.sendRecord(context, entity.getContent(), invoker);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Constantss.is_refuse_growup = false;
				ToastUtil.showLong(context, "分享失败");
			}
		} else if ("保存到本地".equals(str)) {
			// Without an SD card path the save fails at once; otherwise files go to a folder named
			// after the app.
			String dir = DeviceInfo.getSDPath() == null ? null : DeviceInfo.getSDPath() + "/"
					+ context.getResources().getString(R.string.app_name) + "/";
			if (dir == null) {
				ToastUtil.showLong(context, "保存失败");
				return;
			}
			// Example: /x/chat/a.jpg is copied into that folder as a.jpg, keeping only the last
			// path segment.
			String toFile = dir + path.substring(path.lastIndexOf("/") + 1);
			FileUtils.creatFile(dir);
			if (FileUtils.copyFile(path, toFile)) {
				ToastUtil.showLong(context, "已保存到" + dir + "目录下");
			} else {
				ToastUtil.showLong(context, "保存失败");
			}
			FileUtils.scanPhotos(toFile, context);
		} else if ("解析二维码".equals(str)) {
			Result result = scanningImage(path);
			if (result == null) {
				ToastUtil.showLong(context, "该图片不是二维码");
				return;
			}
			String code = result.getText();
			boolean b = false;
			try {
				// True means viewQrCode handled the code itself; an exception counts as false, so
				// the fallback below still runs.
				b = XHDBizProxy.viewQrCode(context, code);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!b && code != null && !"".equals(code)) {
				// Any code starting with http, https included, opens in WebActivity; other
				// non-empty text goes to XhdUtil.fz and the user is told it was copied.
				if (code.startsWith("http")) {
					Intent intent = new Intent(context, WebActivity.class);
					intent.putExtra("url", code);
					context.startActivity(intent);
				} else {
					XhdUtil.fz(context, code);
					ToastUtil.showLong(context, "已复制到剪切板");
				}
			}
		} else if ("@TA".equals(str)) {
			if (onSendAgainClickListener != null) {
				onSendAgainClickListener.onATTA(entity.getFromName());
			}
		} else if ("私聊".equals(str)) {
			// The sender's account (FROMER) is the id a private chat is opened with.
			if (onSendAgainClickListener != null) {
				onSendAgainClickListener.onShiLiao(entity.getPersonid(), entity.getFromName());
			}
		}
	}

	/**
	 * The message again as MsgContent JSON, which ChoseActivity sends to the chosen receivers.
	 * Files are forwarded by their server id.
	 */
	private String forwardMsg(MessageEntity entity) {
		MsgContent mc = new MsgContent();
		String flag = entity.getMsgflag();
		// For picture, voice and video messages the content is the file id, so the forward carries
		// that id rather than the local path.
		if (MsgContent.MSGTYPE_IMAGE.equals(flag)) {
			mc.setImageId(entity.getContent());
		} else if (MsgContent.MSGTYPE_AUDIO.equals(flag)) {
			mc.setAudioId(entity.getContent());
		} else if (MsgContent.MSGTYPE_VIDEO.equals(flag)) {
			mc.setVideoId(entity.getContent());
		} else if (MsgContent.MSGTYPE_LINK.equals(flag)) {
			mc.setLink(entity.getContent());
		} else if (MsgContent.MSGTYPE_NEWS.equals(flag) && entity.getNewsEntities() != null) {
			for (NewsEntity news : entity.getNewsEntities()) {
				// Each news item is added with its description and link; the middle value is left
				// empty.
				mc.addNew(news.getDescription(), "", news.getUrl());
			}
		} else {
			mc.setText(entity.getContent());
		}
		return mc.toJSONObject().toJSONString();
	}

	/**
	 * Reads a QR code from a picture decoded at about 200 px high; null when there is none.
	 */
	private Result scanningImage(String path) {
		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode reads only the picture's size into options.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		// Example: a 1000 px high picture gives 1000 / 200 = 5; a 150 px one gives 0, which is
		// raised to 1 so it is decoded at full size.
		int sampleSize = (int) (options.outHeight / (float) 200);
		if (sampleSize <= 0)
			sampleSize = 1;
		options.inSampleSize = sampleSize;
		Bitmap scanBitmap = BitmapFactory.decodeFile(path, options);
		if (scanBitmap == null) {
			return null;
		}
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(scanBitmap))), hints);
		} catch (Exception e) {
			return null;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Replaces the list and redraws every row.
	 */
	public void setList(List<MessageEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void setOnSendAgainClickListener(OnSendAgainClickListener onSendAgainClickListener) {
		this.onSendAgainClickListener = onSendAgainClickListener;
	}

	/**
	 * onClick: resend the message msgid. onDelete: delete the row at position. onfromLongClick /
	 * onATTA: mention the sender. onShiLiao: open a private chat with the sender's account.
	 */
	public interface OnSendAgainClickListener {
		void onClick(String msgid);

		void onDelete(int position);

		void onfromLongClick(String name);

		void onATTA(String fromName);

		void onShiLiao(String sessionId, String fromName);
	}
}
