/*
 * Wraps one private SharedPreferences file with typed getters and setters for login, push,
 * contacts and message state. Keys come in two kinds: global keys used as given, and per-user keys
 * stored as userId + "." + key. Most per-user methods take the id from getUserId, so changing the
 * stored user id changes which values they see. Reads return "" when a key is absent, and every
 * write goes through one shared static Editor and is committed at once. Each flag is either stored
 * as "1" and removed when false, or stored as "0" and removed when true, and this choice sets its
 * default.
 */
package com.symelio.babyschool.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.symelio.babyschool.BaseApplication;

/**
 * 
 * @Description: 简单的sharedPreferences工具，存取一些值，如用户名，手机号，等基本数据信息
 * @FileName: SpUtil.java
 * @ClassName: SpUtil
 * @ClassType: 辅助类
 */
public class SpUtil {
	/**
	 * Protected, so only subclasses and the same package can create an instance; every member is
	 * static.
	 */
	protected SpUtil() {

	}

	public static final String SP_KEY_PUSH_ID = "pushid";

	/**
	 * Created during class initialization, so BaseApplication.mInstance must already be set the
	 * first time any SpUtil member is touched.
	 */
	private static SharedPreferences sp = BaseApplication.mInstance
			.getSharedPreferences("JXDSP", Context.MODE_PRIVATE);
	/**
	 * One editor is shared by every writer, and each write method commits right after its change.
	 */
	private static SharedPreferences.Editor editor = sp.edit();
	private static String SP_KEY_CURRENT_USERID = "current_userid";
	private static String SP_KEY_USER_SF = "sf";
	private static String SP_KEY_USER_TXL_GETTIMES = "txlgettimes";
	private static String SP_kEY_USER_JSB_OPEN = "jsb.open";
	private static String SP_KEY_USER_PHONE = "phone";
	private static String SP_KEY_USER_NAME = "username";
	private static String SP_KEY_TXL_LOADED = "txl_loaded";
	private static String SP_KEY_PUSH = "push";
	private static String SP_KEY_PUSH_RETCODE = "push_retcode";
	private static String SP_KEY_PUSH_TOKEN = "push_token";
	private static String SP_KEY_NEWMSGVOICE = "newmsgvoice";
	private static String SP_KEY_LAST_LOGINTIME = "lastlogintimes";

	private static String SP_KEY_P2S = "P2S";

	private static String SP_KEY_OPS = "ops";

	private static String SP_KEY_HZ = "hz";

	private static String SP_KEY_HZ_PHONE = "hzphone";

	private static String SP_KEY_KFACCOUNT = "kfaccount";

	private static final String SP_KEY_FILEDOWNLOADURL = "file_download_url";

	private static String SP_KEY_NEW_REC = "newrec";
	private static String SP_KEY_LASTMSGID = "lastmsgid";
	private static String SP_KEY_PUSHLASTMSGID = "pushlastmsgid";
	private static String SP_KEY_PUSHRING = "pushring";
	private static String SP_KEY_MSG_CG = "msg.cg";
	private static String SP_KEY_LASTRECID = "lastrecid";
	private static String SP_KEY_DEVICEID = "deviceid";
	private static String SP_KEY_LOGINED_PHONES = "logined_phones";
	private static String SP_KEY_NOTIFIES = "notifies_count";

	/**
	 * 手机类型是否已设置的标记，按版本区分
	 */
	private static String SP_KEY_PHONE_TYPE_SETTED = "phone_type_setted";

	private static String SP_KEY_HW_PUSH_TOKEN = "hw_push_token";

	public static void setUserId(String sid) {
		// A null or empty id clears the stored id. After that, getUserId returns "" and per-user
		// keys take the form ".key".
		if (!"".equals(sid) && sid != null) {
			setString(SP_KEY_CURRENT_USERID, sid);
		} else {
			remove(SP_KEY_CURRENT_USERID);
		}
	}

	public static String getUserId() {
		String userId = getString(SP_KEY_CURRENT_USERID);
		if (userId == null) {
			userId = "";
		}
		return userId;
	}

	public static void setParentUser() {
		// The role is kept per user: "2" here and "1" for teachers. isSfSetted only checks that
		// some non-empty value is present.
		setString(getUserId(), SP_KEY_USER_SF, "2");
	}

	public static void setTeacherUser() {
		setString(getUserId(), SP_KEY_USER_SF, "1");
	}

	public static boolean isSfSetted() {
		return !"".equals(getString(getUserId(), SP_KEY_USER_SF));
	}

	public static void setTxlGetTimes() {
		setString(getUserId(), SP_KEY_USER_TXL_GETTIMES,
				"" + System.currentTimeMillis());
	}

	public static void resetTxlGetTimes() {
		setString(getUserId(), SP_KEY_USER_TXL_GETTIMES, "0");
	}

	public static long getTxlGetTimes() {
		String t = getString(getUserId(), SP_KEY_USER_TXL_GETTIMES);
		if (t != null && !"".equals(t)) {
			// setTxlGetTimes stores milliseconds and resetTxlGetTimes stores "0", so a reset reads
			// back as 0. A non-numeric stored value would throw NumberFormatException.
			return Long.parseLong(t);
		}
		return 0L;
	}

	public static void resetJsbOpen() {
		// Toggles the flag. An open state (absent, or any value except "0") is written as "0", and
		// a closed state is removed, which reads as open again.
		if (isJsbOpen()) {
			setString(getUserId(), SP_kEY_USER_JSB_OPEN, "0");
		} else {
			remove(getUserId(), SP_kEY_USER_JSB_OPEN);
		}
	}

	public static boolean isJsbOpen() {
		return !"0".equals(getString(getUserId(), SP_kEY_USER_JSB_OPEN));
	}

	public static void setPhone(String phone) {
		setString(getUserId(), SP_KEY_USER_PHONE, phone);
	}

	public static String getPhone() {
		return getString(getUserId(), SP_KEY_USER_PHONE);
	}

	public static void setUserName(String userName) {
		setString(getUserId(), SP_KEY_USER_NAME, userName);
	}

	public static String getUserName() {
		return getString(getUserId(), SP_KEY_USER_NAME);
	}

	public static void setTxlLoaded(String userId) {
		setString(userId, SP_KEY_TXL_LOADED, "1");
	}

	public static boolean isTxlLoaded(String userId) {
		return "1".equals(getString(userId, SP_KEY_TXL_LOADED));
	}

	public static void pushReged() {
		setString(SP_KEY_PUSH, "1");
	}

	public static void pushUnReged() {
		remove(SP_KEY_PUSH);
	}

	public static boolean isPushReged() {
		return "1".equals(getString(SP_KEY_PUSH));
	}

	public static void setPushRetCode(String code) {
		setString(SP_KEY_PUSH_RETCODE, code);
	}

	public static String getPushRetCode() {
		String retCode = getString(SP_KEY_PUSH_RETCODE);
		if (retCode == null) {
			retCode = "";
		}
		// Wraps a non-empty code in parentheses, so "12" becomes "(12)", while a missing code
		// stays "".
		if (retCode.length() > 0) {
			retCode = "(" + retCode + ")";
		}
		return retCode;
	}

	public static void setPushToken(String token) {
		setString(getUserId(), SP_KEY_PUSH_TOKEN, token);
	}

	public static String getPushToken() {
		return getString(getUserId(), SP_KEY_PUSH_TOKEN);
	}

	public static void resetNewMsgVoice(String userId) {
		// Toggles the same way as resetJsbOpen: a stored "0" is removed, which turns the voice
		// back on; otherwise "0" is written. An absent value means on.
		if ("0".equals(getString(userId, SP_KEY_NEWMSGVOICE))) {
			remove(userId, SP_KEY_NEWMSGVOICE);
		} else {
			setString(userId, SP_KEY_NEWMSGVOICE, "0");
		}
	}

	public static boolean hasNewMsgVoice(String userId) {
		return !"0".equals(getString(userId, SP_KEY_NEWMSGVOICE));
	}

	public static void setLastLoginTimes() {
		setString(SP_KEY_LAST_LOGINTIME, "" + System.currentTimeMillis());
	}

	public static long getLastLoginTimes() {
		String lastLoginTimes = getString(SP_KEY_LAST_LOGINTIME);
		// An absent key reads as "" and is mapped to "0", so the parse returns 0 when no time was
		// ever stored.
		if ("".equals(lastLoginTimes) || lastLoginTimes == null) {
			lastLoginTimes = "0";
		}
		return Long.parseLong(lastLoginTimes);
	}

	public static void setP2S(String p2s) {
		setString(getUserId(), SP_KEY_P2S, p2s);
	}

	public static String getP2S() {
		return getString(getUserId(), SP_KEY_P2S);
	}

	public static void setOtherParents(String ops) {
		setString(getUserId(), SP_KEY_OPS, ops);
	}

	public static String getOtherParents() {
		return getString(getUserId(), SP_KEY_OPS);
	}

	public static void setHz(String userId, boolean isHz) {
		// False removes the key, so isHz is false both after setHz(false) and when the flag was
		// never set.
		if (isHz) {
			setString(userId, SP_KEY_HZ, "1");
		} else {
			remove(userId, SP_KEY_HZ);
		}
	}

	public static boolean isHz(String userId) {
		return "1".equals(getString(userId, SP_KEY_HZ));
	}

	public static void setHzPhone(String userId, String phone) {
		setString(userId, SP_KEY_HZ_PHONE, phone);
	}

	public static String getHzPhone(String userId) {
		return getString(userId, SP_KEY_HZ_PHONE);
	}

	public static void setKfAccount(String kfAccount) {
		setString(SP_KEY_KFACCOUNT, kfAccount);
	}

	public static String getKfAccount() {
		return getString(SP_KEY_KFACCOUNT);
	}

	public static void setFileDownLoadUrl(String url) {
		setString(SP_KEY_FILEDOWNLOADURL, url);
	}

	public static String getFileDownLoadUrl() {
		return getString(SP_KEY_FILEDOWNLOADURL);
	}

	public static void setPushId(String pushId) {
		setString(SP_KEY_PUSH_ID, pushId);
	}

	public static String getPushId() {
		return getString(SP_KEY_PUSH_ID);
	}

	public static void setAccess_token(String access_token) {
		// A global key, so the same value is seen whatever the current user id is.
		setString("access_token", access_token);
	}

	public static String getAccess_token() {
		return getString("access_token");
	}

	public static boolean isFirstLogin(String phone) {
		// The key is the global "logined." + phone, so the flag belongs to the phone number, not
		// to the current user id. An absent key means first login.
		return !"1".equals(getString("logined." + phone));
	}

	public static void setLogined(String phone) {
		setString("logined." + phone, "1");
	}

	public static void setNewRec(String userId, boolean hasNewRec) {
		if (hasNewRec) {
			setString(userId, SP_KEY_NEW_REC, "1");
		} else {
			remove(userId, SP_KEY_NEW_REC);
		}
	}

	public static boolean hasNewRec(String userId) {
		return "1".equals(getString(userId, SP_KEY_NEW_REC));
	}

	public static void setLastMsgId(String lastMsgId) {
		setString(getUserId(), SP_KEY_LASTMSGID, lastMsgId);
	}

	public static long getLastMsgId() {
		String lastMsgId = getString(getUserId(), SP_KEY_LASTMSGID);
		if (lastMsgId != null && !"".equals(lastMsgId)) {
			return Long.parseLong(lastMsgId);
		}
		return 0;
	}

	public static void setPushLastMsgId(String lastMsgId) {
		setString(getUserId(), SP_KEY_PUSHLASTMSGID, lastMsgId);
	}

	public static long getPushLastMsgId() {
		String lastMsgId = getString(getUserId(), SP_KEY_PUSHLASTMSGID);
		if (lastMsgId != null && !"".equals(lastMsgId)) {
			return Long.parseLong(lastMsgId);
		}
		return 0;
	}

	public static void setPushRing(String ring) {
		setString(getUserId(), SP_KEY_PUSHRING, ring);
	}

	public static String getPushRing() {
		String ring = getString(getUserId(), SP_KEY_PUSHRING);
		if (ring == null) {
			ring = "";
		}
		return ring;
	}

	public static void setMsgCG(String sessionId, String msg) {
		// An empty message deletes the key instead of storing "". The key is per user and per
		// session: "<userId>.msg.cg.<sessionId>".
		if ("".equals(msg)) {
			remove(getUserId(), SP_KEY_MSG_CG + "." + sessionId);
		} else {
			setString(getUserId(), SP_KEY_MSG_CG + "." + sessionId, msg);
		}
	}

	public static String getMsgCG(String sessionId) {
		String msg = getString(getUserId(), SP_KEY_MSG_CG + "." + sessionId);
		if (msg == null) {
			msg = "";
		}
		return msg;
	}

	public static void setLastRecId(long lastRecId) {
		setString(getUserId(), SP_KEY_LASTRECID, "" + lastRecId);
	}

	public static long getLastRecId() {
		String lastMsgId = getString(getUserId(), SP_KEY_LASTRECID);
		if (lastMsgId != null && !"".equals(lastMsgId)) {
			return Long.parseLong(lastMsgId);
		}
		return 0;
	}

	public static void setDeviceId(String deviceId) {
		setString(SP_KEY_DEVICEID, deviceId);
	}

	public static String getDeviceId() {
		return getString(SP_KEY_DEVICEID);
	}

	public static void addLoginedPhone(String phone) {
		String phones = getLoginedPhones();
		// A new phone is appended after a comma, so "" becomes ",138". Matching is by substring,
		// so with ",138" stored, adding "13" is skipped.
		if (phones.indexOf(phone) == -1) {
			phones = phones + "," + phone;
		} else {
			return;
		}
		setString(SP_KEY_LOGINED_PHONES, phones);
	}

	public static String getLoginedPhones() {
		String phones = getString(SP_KEY_LOGINED_PHONES);
		return phones;
	}

	public static boolean isLoginedPhone(String phone) {
		String phones = getLoginedPhones();
		// Uses the same substring test as addLoginedPhone, so any phone contained in a stored one
		// counts as logged in.
		return phones.indexOf(phone) != -1;
	}

	public static int incNotifies() {
		String ns = getString(getUserId(), SP_KEY_NOTIFIES);
		int nNs;
		// Increments the per-user count and returns the new value: a stored "4" becomes 5, and an
		// absent count becomes 1.
		if (ns != null && !"".equals(ns)) {
			nNs = Integer.parseInt(ns);
			nNs++;
			setString(getUserId(), SP_KEY_NOTIFIES, "" + nNs);
		} else {
			setString(getUserId(), SP_KEY_NOTIFIES, "1");
			nNs = 1;
		}
		return nNs;
	}

	public static void resetNotifies() {
		remove(getUserId(), SP_KEY_NOTIFIES);
	}

	public static void setPhoneTypeSetted(String version, boolean setted) {
		if (!setted) {
			// The version is part of the key, so each version has its own flag. For example,
			// version "2.1" gives "<userId>.phone_type_setted_2.1".
			remove(getUserId(), SP_KEY_PHONE_TYPE_SETTED + "_" + version);
		} else {
			setString(getUserId(), SP_KEY_PHONE_TYPE_SETTED + "_" + version, "1");
		}
	}

	public static boolean isPhoneTypeSetted(String version) {
		return "1".equals(getString(getUserId(), SP_KEY_PHONE_TYPE_SETTED + "_" + version));
	}

	public static void setHwPushToken(String token) {
		if ("".equals(token)) {
			// An empty token removes the key, after which getHwPushToken returns "".
			remove(getUserId(), SP_KEY_HW_PUSH_TOKEN);
		} else {
			setString(getUserId(), SP_KEY_HW_PUSH_TOKEN, token);
		}
	}

	public static String getHwPushToken() {
		return getString(getUserId(), SP_KEY_HW_PUSH_TOKEN);
	}

	public static int getNotifies() {
		String ns = getString(getUserId(), SP_KEY_NOTIFIES);
		if (ns != null && !"".equals(ns)) {
			// Returns 0 when no count has been stored for the current user, for example after
			// resetNotifies.
			return Integer.parseInt(ns);
		}
		return 0;
	}

	/**
	 * 存
	 * 
	 * @param key
	 * @param value
	 */
	protected static void setString(String key, String value) {
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
	}

	protected static void remove(String key) {
		editor.remove(key);
		editor.commit();
	}

	protected static void setString(String sid, String key, String value) {
		// Per-user form of the key: sid, then a dot, then key.
		editor.putString(sid + "." + key, value);
		editor.commit();
	}

	protected static void remove(String sid, String key) {
		editor.remove(sid + "." + key);
		editor.commit();
	}

	/**
	 * 取
	 */

	protected static String getString(String key) {
		// Returns "" for an absent key, so the empty-string checks in the callers also cover the
		// missing case.
		return sp.getString(key, "");
	}

	protected static String getString(String sid, String key) {
		return sp.getString(sid + "." + key, "");
	}

	/**
	 * 清空所有数据
	 */
	public static void clear() {
		// Removes every key in the file, global and per-user alike, including the device id and
		// the per-phone login flags.
		editor.clear();
		editor.commit();
	}

}
