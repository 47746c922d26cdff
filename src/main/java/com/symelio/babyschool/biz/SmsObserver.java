/*
 * Watches the SMS provider and pulls a six-character code out of the newest matching inbox
 * message, handing it to a Handler as message 0. startOb resets the time window and registers the
 * observer. Each change then queries inbox messages (type 1) from senders starting with 106, sent
 * since that time and newest first. getYzmFromLoacal runs the same lookup once over the last eight
 * minutes, and only when the given phone equals the device's number; all errors become an empty
 * string.
 */
package com.symelio.babyschool.biz;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.symelio.babyschool.util.Tools;

public class SmsObserver extends ContentObserver {

	private static Uri SMS_INBOX = Uri.parse("content://sms/");

	private Context context;
	private Handler handler;
	/**
	 * Lower bound in milliseconds on message date, so messages from before registration are
	 * ignored.
	 */
	private long startObTime = 0;

	public SmsObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		this.handler = handler;
		this.startObTime = System.currentTimeMillis();
	}

	public void startOb() {
		try {
			if(this.startObTime>0)
				this.startObTime = System.currentTimeMillis();
			this.context.getContentResolver().registerContentObserver(SMS_INBOX,
					true, this);
		} catch (Throwable e) {

		}
	}

	public void stopOb() {
		try {
			this.context.getContentResolver().unregisterContentObserver(this);
		} catch (Throwable e) {

		}
	}

	/**
	 * Without a handler there is nowhere to deliver a code, so the observer only re-registers.
	 */
	public void onChange(boolean selfChange) {
		try {
			super.onChange(selfChange);
			if (this.handler != null) {
				String yzm = getSmsYzm(this.context);
				// An empty string means no code was found, and no message is sent.
				if (!"".equals(yzm))
					this.handler.obtainMessage(0, yzm).sendToTarget();
			} else {
				startOb();
			}
		} catch (Throwable e) {

		}
	}

	protected String getSmsYzm(Context context) {
		try {
			ContentResolver cr = context.getContentResolver();
			String[] projection = new String[] { "body" };

			String where = " date >=  "
					+ startObTime + " and type=1 and address like '106%'";
			Cursor cur = cr.query(SMS_INBOX, projection, where, null,
					"date desc");
			if (null == cur)
				return "";
			try {
				// Only the newest row is checked; older matching messages are never examined.
				if (cur.moveToNext()) {
					String body = cur.getString(cur.getColumnIndex("body"));
					// 这里我是要获取自己短信服务号码中的验证码~~
					if (body.indexOf("请勿泄露,10分钟之内有效") > 10) {
						return body.substring(body.length() - 6);
					}
				}
			} finally {
				cur.close();
			}
		} catch (Throwable e) {

		}
		return "";
	}
	
	public static String getYzmFromLoacal(Context context, String phone) {
		// phone must be non-null; a different number returns "" without querying.
		if(!phone.equals(Tools.getThePhone(context)))
			return "";			
		try {
			ContentResolver cr = context.getContentResolver();
			String[] projection = new String[] { "body" };
			String where = " date >=  "
					+ (System.currentTimeMillis() - 8 * 60 * 1000) + " and type=1 and address like '106%'";
			Cursor cur = cr.query(SMS_INBOX, projection, where, null,
					"date desc");
			if (null == cur)
				return "";
			try {
				if (cur.moveToNext()) {
					String body = cur.getString(cur.getColumnIndex("body"));
					// 这里我是要获取自己短信服务号码中的验证码~~
					if (body.indexOf("请勿泄露,10分钟之内有效") > 10) {
						return body.substring(body.length() - 6);
					}
				}
			} finally {
				cur.close();
			}
		} catch (Throwable e) {

		}
		return "";
	}
}
