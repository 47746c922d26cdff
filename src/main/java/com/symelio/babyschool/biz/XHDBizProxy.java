/*
 * Acts as the static business layer between the app's screens and three back ends: the remote
 * service reached through OpenProxyInvoker, the local SQL database reached through DbHelper and
 * SqlBuffer, and per-user settings kept in SpUtil. Most network methods pass a
 * JxBaseHttpRespInvoker whose success callback maps the reply's retval to a toast, local table
 * changes and an AfterInvoker notification. Chat and record sends first write rows and copy files
 * into local caches, report a pending state (99) to the caller, and then post a runnable on a
 * Handler to do the network part. Session ids come from calSessionId, so every method touching
 * P_LATESTSESSION, P_SESSION_M or P_SESSION_MSG derives the same key for the same set of
 * receivers, and most local queries are scoped by the current user id.
 */
package com.symelio.babyschool.biz;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.biz.cmd.HandleNewMsgsCmd;
import com.symelio.babyschool.biz.cmd.HandleUserLoginCmd;
import com.symelio.babyschool.biz.push.BSPushService;
import com.symelio.babyschool.biz.push.GTIntentServiceImp;
import com.symelio.babyschool.biz.push.HWPushProxy;
import com.symelio.babyschool.dbutil.CommonVO;
import com.symelio.babyschool.dbutil.DbHelper;
import com.symelio.babyschool.dbutil.IDbHelper;
import com.symelio.babyschool.dbutil.SqlBuffer;
import com.symelio.babyschool.dbutil.VOList;
import com.symelio.babyschool.dialog.NiftyDialogBuilder;
import com.symelio.babyschool.engine.BaseHttpRespInvoker;
import com.symelio.babyschool.engine.BjEntity;
import com.symelio.babyschool.engine.ClassConfirm;
import com.symelio.babyschool.engine.OpenProxyInvoker;
import com.symelio.babyschool.http.HttpInvokeContext;
import com.symelio.babyschool.util.DateTimeUtil;
import com.symelio.babyschool.util.Digest;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.ToastUtil;
import com.symelio.babyschool.util.Tools;
import com.igexin.sdk.PushManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class XHDBizProxy {
	public static boolean record_open = false;
	private static final String TAG = "xhdbizproxy";
	/**
	 * Set by initUser's profile reply when the server's newversion differs from the installed
	 * version; updateUrl and updateLog hold the matching reply fields for whoever shows the update
	 * prompt.
	 */
	public static boolean updateApp = false;

	public static String updateUrl = "";
	public static String updateLog = "";

	/**
	 * Time in milliseconds of the last initUser call that passed the 3000 ms gate; the starting
	 * value 0 lets the first call through.
	 */
	private static long LAST_INIT_USER_TIMES = 0;
	/**
	 * Receiver ids beginning with this prefix are local-only accounts: a send to exactly one such
	 * receiver is stored locally with a delivered status and is never handed to a send runnable.
	 */
	private static String LOCAL_ACCOUNT_PRE = "##########";

	/**
	 * Set true before every new-message request and whenever a push arrives; listSessions reads it
	 * to decide whether to start another new-message fetch.
	 */
	public static boolean hasNewMsg4Loading = true;

	/**
	 * Loads the profile and new messages for a logged-in user. With no user id, invoker gets 0 at
	 * once. A call within 3000 ms of the last one that got through does nothing further, and
	 * invoker is never notified in that case. Otherwise invoker gets 1 when the profile request
	 * completes, or 0 when its reply (99995) logged the user out.
	 */
	public static void initUser(final Activity context, final AfterInvoker invoker) throws Exception {
		IDbHelper db = DbHelper.getDb(false);
		try {
			db.selectString("select SID from P_LATESTSESSION");
		} finally {
			db.close();
		}
		// Push setup and notification clearing run before the user check, so they happen even when
		// nobody is logged in.
		initPush(context);
		Tools.clearNotifications(context);

		if (!"".equals(SpUtil.getUserId())) {

			if (LAST_INIT_USER_TIMES <= System.currentTimeMillis() - 3000) {
				// The stamp is taken before the request is sent, so a second call inside the
				// window is skipped even while the first request is still in flight.
				LAST_INIT_USER_TIMES = System.currentTimeMillis();

				// Creates or removes the local session handled by initJsb so that it matches the
				// stored switch on every call that passes the gate.
				initJsb(SpUtil.isJsbOpen());

				OpenProxyInvoker op = new OpenProxyInvoker();
				op.getMyProfile(new JxBaseHttpRespInvoker(context) {

					@Override
					protected void complete(HttpInvokeContext httpContext) {
						super.complete(httpContext);
						if (invoker != null) {
							invoker.notify("".equals(SpUtil.getUserId()) ? 0 : 1, "");
						}
					}

					@Override
					protected String getProgressText() {
						return "正在加载数据...";
					}

					@Override
					protected void success(JSONObject ret, Map<String, String> params) {
						// Only a retval of "1" applies the profile fields; any other reply leaves
						// the stored settings as they were.
						if ("1".equals(ret.getString("retval"))) {
							String fileDownLoadUrl = ret.getString("filedownloadurl");
							if (fileDownLoadUrl != null && !"".equals(fileDownLoadUrl)) {
								SpUtil.setFileDownLoadUrl(fileDownLoadUrl);
							}

							// txl.timeout is a period in minutes: for "30" the limit is 30 * 1000
							// * 60 = 1,800,000 ms after the stored fetch time. A missing or empty
							// value gives 0, so the reload runs whenever the stored fetch time
							// lies in the past.
							String txlTimeOut = ret.getString("txl.timeout");
							int txlPeriods = 0;
							if (!"".equals(txlTimeOut) && txlTimeOut != null) {
								txlPeriods = Integer.parseInt(txlTimeOut);
							}
							long txlGetTimes = SpUtil.getTxlGetTimes();
							if (txlPeriods * 1000 * 60 + txlGetTimes < System.currentTimeMillis()) {
								try {
									// getUserLogin does nothing unless a user id is stored; a
									// failure is only logged so the version and download URL
									// fields below are still applied.
									XHDBizProxy.getUserLogin(context);
								} catch (Exception e) {
									Log.d(TAG, String.valueOf(e.getMessage()));
								}
							}
							String newVersion = ret.getString("newversion");
							if (newVersion != null && !"".equals(newVersion)) {
								// Any difference from the installed version string, not only a
								// higher one, marks an update as available.
								if (!XHDBaseApplication.getVersion().equals(newVersion)) {
									updateApp = true;
									updateUrl = ret.getString("updateurl");
									updateLog = ret.getString("updatelog");
								}
							}
							SpUtil.setKfAccount(ret.getString("kfaccount"));
						}
					}

				});
				// The new-message request is sent straight after the profile request and does not
				// wait for its reply.
				listNewMsgs(context);
			}
		} else {
			if (invoker != null) {
				invoker.notify(0, null);
			}
		}
	}

	public static boolean mustSelectSF() {
		if (!SpUtil.isSfSetted()) {
			return false;
		}
		return false;
	}

	/**
	 * Adds or removes the local-only session for the account LOCAL_ACCOUNT_PRE + "xiaoji.jsb".
	 * Opening goes through tryNewSession, which leaves an existing session untouched; closing
	 * recomputes the same session id from the same account and deletes that session's messages,
	 * members and cached files.
	 */
	public static void initJsb(boolean openning) throws Exception {
		String dualAccount = LOCAL_ACCOUNT_PRE + "xiaoji.jsb";
		if (openning) {
			String accountName = "小小记事本";
			String initMsg = "小小记事本随时随地让您记录灵感和待办事项等!";
			tryNewSession(new String[] { dualAccount }, new String[] { accountName },
					initMsg);
		} else {
			String sessionId = calSessionId(new String[] { dualAccount });
			deleteSession(sessionId);
		}
	}

	/**
	 * Returns a code already captured from local SMS by SmsObserver when there is one; otherwise
	 * returns "" and asks the server to send a code, passing its retval (1 sent, 0 bad format, 2
	 * unavailable) and the reply to invoker. Request failures and network failures are reported as
	 * 2. An invalid phone number only shows a toast, returns "" and never calls invoker.
	 */
	public static String getYzm4RegedPhone(final Context context, String phone, final AfterInvoker invoker) throws Exception {
		String yzmString = "";
		if (!Tools.isMobile(phone)) {
			ToastUtil.showLong(context, "提供的手机号码不正确!");
		} else {
			yzmString = SmsObserver.getYzmFromLoacal(context, phone);
			if ("".equals(yzmString)) {
				OpenProxyInvoker op = new OpenProxyInvoker();
				op.sendYZM4RegedPhone(phone, new JxBaseHttpRespInvoker(context) {

					@Override
					protected void success(JSONObject ret, Map<String, String> params) {
						int retVal = ret.getIntValue("retval");
						if (retVal == 1) {
							ToastUtil.showShort(context, "验证码短信已发送,请查收,10分钟内有效!");
						} else if (retVal == 0) {
							ToastUtil.showLong(context, "提供的号码格式不正确!");
						} else if (retVal == 2) {
							ToastUtil.showLong(context, "对不起,验证码短信暂时无法发送!");
						}
						if (invoker != null) {
							invoker.notify(retVal, ret);
						}
					}

					@Override
					protected String getProgressText() {
						return "正在获取验证码...";
					}

					@Override
					protected void fail(HttpInvokeContext httpContext) {
						ToastUtil.showLong(context, "对不起,短信验证码暂时无法发送!");
						if (invoker != null) {
							invoker.notify(2, null);
						}
					}

					@Override
					protected void netFail(HttpInvokeContext httpContext) {
						if (invoker != null) {
							invoker.notify(2, null);
						}
					}

				});
			}
		}
		return yzmString;

	}

	/**
	 * Same flow as getYzm4RegedPhone, with the extra retval 3 meaning the number is already
	 * registered; the caller receives a locally captured code synchronously and a server-sent one
	 * only through the SMS it triggers.
	 */
	public static String getYzm4UnRegedPhone(final Context context, String phone, final AfterInvoker invoker) throws Exception {
		String yzmString = "";
		if (!Tools.isMobile(phone)) {
			ToastUtil.showLong(context, "提供的手机号码不正确!");
		} else {
			yzmString = SmsObserver.getYzmFromLoacal(context, phone);
			if ("".equals(yzmString)) {

				OpenProxyInvoker op = new OpenProxyInvoker();
				op.sendYZM4UnRegedPhone(phone, new JxBaseHttpRespInvoker(context) {

					@Override
					protected void success(JSONObject ret, Map<String, String> params) {
						int retVal = ret.getIntValue("retval");
						if (retVal == 1) {
							ToastUtil.showLong(context, "验证码短信已发送,请查收,10分钟内有效!");
						} else if (retVal == 0) {
							ToastUtil.showLong(context, "提供的号码格式不正确!");
						} else if (retVal == 2) {
							ToastUtil.showLong(context, "对不起,验证码短信暂时无法发送!");
						} else if (retVal == 3) {
							ToastUtil.showLong(context, "该号码已经注册!");
						}
						if (invoker != null) {
							invoker.notify(retVal, ret);
						}
					}

					@Override
					protected String getProgressText() {
						return "正在获取验证码...";
					}

					@Override
					protected void fail(HttpInvokeContext httpContext) {
						ToastUtil.showLong(context, "对不起,短信验证码暂时无法发送!");
						if (invoker != null) {
							invoker.notify(2, null);
						}
					}

					@Override
					protected void netFail(HttpInvokeContext httpContext) {
						if (invoker != null) {
							invoker.notify(2, null);
						}
					}

				});
			}
		}
		return yzmString;
	}

	/**
	 * Asks the server for SMS details and, when code is "1", opens the SMS composer addressed to
	 * code2 with code3 as the body, so the user sends the message from their own phone.
	 */
	protected static void tipUserSendSms(final Context context, final String phone, final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.getYzmSendCode(phone, new JxBaseHttpRespInvoker(context) {

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				if (ret.getString("code").equals("1")) {
					Uri smsToUri = Uri.parse("smsto:" + ret.getString("code2"));
					Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					mIntent.putExtra("sms_body", ret.getString("code3"));
					context.startActivity(mIntent);
				} else {
					ToastUtil.showLong(context, "获取不到验证码,请联系工作人员!");
				}
			}

		});
	}

	/**
	 * Forwards the server's retval and the whole reply to invoker without any toast or local
	 * change.
	 */
	public static void checkPhoneReged(final Context context, final String phone, final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.checkPhoneReged(phone, new BaseHttpRespInvoker(context) {

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				if (invoker != null) {
					invoker.notify(ret.getIntValue("retval"), ret);
				}
			}
		});
	}

	/**
	 * Registration replies 1 and 2 chain straight into login with the same phone and code, so
	 * invoker receives login's outcome rather than the registration result; other replies give 99,
	 * and an exception while starting the login gives 100.
	 */
	public static void reg(final Activity act, final String phone, final String userName, final String yzm, final AfterInvoker invoker)
			throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.reg(phone, userName, yzm, new JxBaseHttpRespInvoker(act) {

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1 || retVal == 2) {
					try {
						login(act, phone, yzm, invoker);
					} catch (Exception e) {
						invoker.notify(100, ret);
						Log.d(TAG, String.valueOf(e.getMessage()));
					}
				} else if (invoker != null) {
					invoker.notify(99, ret);
				}
			}

			@Override
			protected String getProgressText() {
				return "注册中...";
			}

		});
	}

	/**
	 * Does nothing on pads. The device description, such as "az#Brand#Model#30", is reported once
	 * per app version: the flag is keyed by Tools.getVersion and set only in the success callback,
	 * so a failed report is retried on the next call, and login clears the flag to force a fresh
	 * report.
	 */
	static void initPush(Activity context) {
		if (!Tools.isPad()) {
			if (!SpUtil.isPhoneTypeSetted(Tools.getVersion(context))) {
				OpenProxyInvoker op = new OpenProxyInvoker();
				String type = "az#" + Build.BRAND + "#" + Build.MODEL + "#" + Build.VERSION.SDK_INT;
				try {
					op.setPhoneType(type, new JxBaseHttpRespInvoker(context) {
						@Override
						protected void success(JSONObject ret, Map<String, String> params) {
							SpUtil.setPhoneTypeSetted(Tools.getVersion(context), true);
						}
					});
				} catch (Exception e) {
				}
			}
			// The PushManager channel is initialised on every non-pad device; the brand checks
			// that follow add or remove the other channels.
			initGTPush(context);
			// On devices whose brand matches this check the MiPushClient channel is started; on
			// every other device a stored push id leads to unsetting that account and
			// unregistering from MiPushClient.
			if ("Xiaomi".equalsIgnoreCase(Build.BRAND)) {
				initXiaoMiPush(context);
			} else {
				String pushId = SpUtil.getPushId();
				if (!"".equals(pushId) && pushId != null) {
					MiPushClient.unsetUserAccount(context, pushId, null);
					MiPushClient.unregisterPush(context);
				}
			}
			// HWPushProxy registration runs in addition to the channels above when the brand
			// matches.
			if ("Huawei".equalsIgnoreCase(Build.BRAND)) {
				HWPushProxy hwPush = new HWPushProxy();
				hwPush.reg(context);
			}
		}
	}

	/**
	 * Registers BSPushService as the push service and GTIntentServiceImp as the intent service
	 * that receives the push messages.
	 */
	static void initGTPush(Context context) {
		PushManager.getInstance().initialize(context, BSPushService.class);
		PushManager.getInstance().registerPushIntentService(context, GTIntentServiceImp.class);
	}

	/**
	 * Registers only in the main process (see shouldInit) and only when both a user id and a push
	 * id are stored, then routes the SDK's log output to this class's log tag.
	 */
	static void initXiaoMiPush(Context context) {
		if (shouldInit(context)) {
			if (!"".equals(SpUtil.getUserId())) {
				String pushId = SpUtil.getPushId();
				if (!"".equals(pushId) && pushId != null) {
					MiPushClient.registerPush(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
					LoggerInterface newLogger = new LoggerInterface() {

						@Override
						public void setTag(String tag) {
						}

						@Override
						public void log(String content, Throwable t) {
							Log.d(TAG, content, t);
						}

						@Override
						public void log(String content) {
							Log.d(TAG, content);
						}
					};
					Logger.setLogger(context, newLogger);
				}
			}
		}

	}

	/**
	 * Returns true only when the current pid appears in the running-process list under a name
	 * equal to the package name, which is the default name of an app's main process; code running
	 * in any other process of the app gets false.
	 */
	private static boolean shouldInit(Context context) {
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = context.getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears every stored push value first and then unbinds the alias and unregisters each channel
	 * with the id passed in, so the caller must read the push id before calling, as logout does.
	 */
	protected static void exitPush(Context context, String pushId) {
		SpUtil.setPhoneTypeSetted(Tools.getVersion(context), false);
		SpUtil.pushUnReged();
		SpUtil.setPushId("");
		SpUtil.setPushToken("");
		SpUtil.setPushRetCode("");
		SpUtil.setPhoneTypeSetted(Tools.getVersion(context), false);
		PushManager.getInstance().unBindAlias(context, pushId, false);
		MiPushClient.unsetUserAccount(context, pushId, null);
		MiPushClient.unregisterPush(context);
		HWPushProxy.unReg(context);
	}

	/**
	 * Marks push as registered on first receipt. For a payload like {"mi":120}, a stored last push
	 * id of 120 or more means the message was already handled and the method returns; otherwise it
	 * flags new messages and fetches them. An empty payload or one without a positive "mi" skips
	 * the duplicate check, and parse errors are only logged.
	 */
	public static void onPushReceive(Context context, String msg) {
		if (!SpUtil.isPushReged()) {
			SpUtil.pushReged();
		}
		SpUtil.setPushRetCode("");
		try {
			if (!"".equals(msg)) {
				long msgId = JSONObject.parseObject(msg).getLongValue("mi");
				if (msgId > 0) {
					if (SpUtil.getPushLastMsgId() >= msgId) {
						return;
					}
				}
			}
			hasNewMsg4Loading = true;
			listNewMsgs(context, new AfterInvoker() {

				@Override
				protected void afterInvoker(int retVal, Object ret) {
				}
			});
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Copies the login reply fields into SpUtil: i is the user id, p the phone, t the user name,
	 * plus pushid, hzphone, p2s and ops. The hz flag is true when the user's own phone equals
	 * hzphone, so the reply must carry p; both hz values are stored under the user id.
	 */
	public static void updateUserInfo(JSONObject userLogin) {
		String sid = userLogin.getString("i");
		SpUtil.setUserId(sid);

		String phone = userLogin.getString("p");
		SpUtil.setPhone(phone);

		SpUtil.setUserName(userLogin.getString("t"));

		String pushId = userLogin.getString("pushid");
		SpUtil.setPushId(pushId);

		SpUtil.setHz(sid, phone.equals(userLogin.getString("hzphone")));
		SpUtil.setHzPhone(sid, userLogin.getString("hzphone"));
		SpUtil.setP2S(userLogin.getString("p2s"));
		SpUtil.setOtherParents(userLogin.getString("ops"));
	}

	/**
	 * Clears the device-report flag so the next initPush reports the device again. On retval 1 it
	 * stores login bookkeeping, applies the reply through updateUserInfo, runs initUser, which is
	 * what notifies invoker with 1 or 0, applies the reply through HandleUserLoginCmd and clears
	 * WebView cookies. retval 0 (wrong code) gives invoker 0 with a toast; any other value gives
	 * 2.
	 */
	public static void login(final Activity act, final String phone, final String yzm, final AfterInvoker invoker) throws Exception {
		SpUtil.setPhoneTypeSetted(Tools.getVersion(act), false);

		// Whether this phone has logged in before on this device is sent along with the request.
		boolean isFistLogin = SpUtil.isFirstLogin(phone);

		OpenProxyInvoker op = new OpenProxyInvoker();
		op.loginByYzm(phone, yzm, isFistLogin, Tools.getDeviceID(act), new JxBaseHttpRespInvoker(act) {

			@Override
			protected String getProgressText() {
				return "正在登录";
			}

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1) {
					SpUtil.addLoginedPhone(phone);
					SpUtil.setLastLoginTimes();
					SpUtil.setLogined(phone);
					String sid = ret.getString("i");
					if (!"".equals(sid) && sid != null) {
						SpUtil.setUserId(sid);
					}

					try {
						XHDBizProxy.updateUserInfo(ret);

						XHDBizProxy.initUser(act, invoker);
					} catch (Exception e) {
						Log.d(TAG, String.valueOf(e.getMessage()));
					}
					HandleUserLoginCmd cmd = new HandleUserLoginCmd(ret);
					cmd.execute();

					// CookieSyncManager.createInstance must run before getInstance; removing all
					// cookies makes WebView pages start without cookies from before this login.
					CookieSyncManager.createInstance(context);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie();
					CookieSyncManager.getInstance().startSync();

				} else if (retVal == 0) {
					ToastUtil.showLong(context, "短信验证码输入不正确!");
					invoker.afterInvoker(0, ret);
				} else {
					invoker.afterInvoker(2, ret);
				}
			}
		});
	}

	/**
	 * The finally block clears the user id even if unregistering push throws. Only logoutId 99
	 * also calls forceLogout on the application.
	 */
	public static void logout(Context context, int logoutId) {
		String pushId = SpUtil.getPushId();
		try {
			exitPush(context, pushId);
		} finally {
			SpUtil.setUserId("");
		}
		if (logoutId == 99) {
			XHDBaseApplication.getTheApp().forceLogout();
		}
	}

	/**
	 * Runs HandleUserLoginCmd without reply data while a user is logged in; initUser calls this
	 * when the cached contact data has timed out, and listReceivers when none has been loaded yet.
	 */
	public static void getUserLogin(Context context) throws Exception {
		if (!"".equals(SpUtil.getUserId())) {
			HandleUserLoginCmd cmd = new HandleUserLoginCmd();
			cmd.execute();
		}
	}

	/**
	 * Starts the request with an invoker that ignores the outcome.
	 */
	private static void listNewMsgs(Context context) throws Exception {
		listNewMsgs(context, new AfterInvoker() {

			@Override
			protected void afterInvoker(int retVal, Object ret) {
			}
		});
	}

	/**
	 * Resets the new-message sound setting stored under the current user id.
	 */
	public static void setNewMsgVoice() {
		String sid = SpUtil.getUserId();
		SpUtil.resetNewMsgVoice(sid);
	}

	/**
	 * Does nothing when logged out. Sends the last stored message id as a string and hands a
	 * retval 1 reply, together with invoker, to HandleNewMsgsCmd; any other reply never reaches
	 * invoker.
	 */
	public static void listNewMsgs(Context context, final AfterInvoker invoker) throws Exception {
		if (!"".equals(SpUtil.getUserId())) {
			long lastMsgId = SpUtil.getLastMsgId();

			OpenProxyInvoker op = new OpenProxyInvoker();
			hasNewMsg4Loading = true;
			op.listNewMsgs("" + lastMsgId, new BaseHttpRespInvoker(context) {

				@Override
				protected void success(JSONObject ret, Map<String, String> params) {
					if (ret.getIntValue("retval") == 1) {
						HandleNewMsgsCmd cmd = new HandleNewMsgsCmd(context, ret, invoker);
						cmd.execute();
					}
				}

			});
		}
	}

	/**
	 * Builds the receiver picker from cached groups ordered by SORTID then TITLE, both descending,
	 * attaching each group's members with SORTID >= 0 as sub-data and dropping groups left without
	 * such members. When nothing remains and the contact data is not marked loaded, a toast says
	 * it is downloading and getUserLogin starts the load; the empty list is still returned.
	 */
	public static VOList listReceivers(Context context) throws Exception {
		IDbHelper db = DbHelper.getDb(false);
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.select("GROUPID,TITLE,ISTEMP").from("P_TXL_GROUP").where("SID", SpUtil.getUserId())
					.orderBy("SORTID desc,TITLE desc");
			VOList lst = db.query(sql.toSql());
			for (int i = 0; i < lst.count(); i++) {
				CommonVO vo = lst.get(i);
				sql.select("GID,MEMBERID,MEMBERNAME").from("P_TXL_G_MEMBER").where("SID", SpUtil.getUserId())
						.and("GID", vo.getString("GROUPID")).and("SORTID>=0").orderBy("SORTID desc,MEMBERNAME desc");
				VOList members = db.query(sql.toSql());
				if (members.count() > 0) {
					vo.setSubData(members);
				} else {
					// i is stepped back because delete shifts the next group into index i; without
					// it that group would be skipped.
					lst.delete(i);
					i--;
				}
			}
			if (lst.count() == 0) {
				if (!SpUtil.isTxlLoaded(SpUtil.getUserId())) {
					ToastUtil.showLong(context, "通信录正在下载中，请稍后再试!");
					getUserLogin(context);
				}
			}
			return lst;
		} finally {
			db.close();
		}
	}

	/**
	 * Returns cached members whose MEMBERNAME matches key by LIKE, one row per person: the part of
	 * MEMBERID before "@" is the identity, so 123@g1 and 123@g2 count once and only the first in
	 * MEMBERNAME descending order is kept.
	 */
	public static VOList searchTxl(String key) throws Exception {
		IDbHelper db = DbHelper.getDb(false);
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.select("GID,MEMBERID,MEMBERNAME").from("P_TXL_G_MEMBER").where("SID", SpUtil.getUserId())
					.and("SORTID>=0").andLike("MEMBERNAME", key).orderBy("MEMBERNAME desc");
			VOList lst = db.query(sql.toSql());
			List<String> memberIds = new ArrayList<String>();
			for (int i = 0; i < lst.count(); i++) {
				String memberId = lst.get(i).getString("MEMBERID");
				// idx > 0 leaves ids with no "@", or with "@" in first position, unchanged.
				int idx = memberId.indexOf("@");
				if (idx > 0) {
					memberId = memberId.substring(0, idx);
				}
				if (memberIds.contains(memberId)) {
					lst.delete(i);
					i--;
				} else {
					memberIds.add(memberId);
				}
			}
			return lst;
		} finally {
			db.close();
		}
	}

	/**
	 * Each file becomes one image message whose image id is the file path, and all messages go
	 * into the same session through insertSendMsg. With a single local-account receiver the images
	 * are compressed and invoker gets 1 with the message ids; otherwise invoker gets 99 at once
	 * and PicsMsgSendRunnable does the sending with the comma-joined receiver list.
	 */
	public static void sendMsgPics(Context context, String[] receivers, String[] receiverNames, String[] files,
			AfterInvoker invoker) throws Exception {
		boolean localAccount = false;
		if (receivers.length == 1) {
			if (receivers[0].startsWith(LOCAL_ACCOUNT_PRE)) {
				localAccount = true;
			}
		}
		StringBuffer recs = new StringBuffer();
		for (int i = 0; i < receivers.length; i++) {
			if (recs.length() > 0) {
				recs.append(",");
			}
			recs.append(receivers[i]);
		}
		String[] msgs = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			String fid = files[i];
			MsgContent mc = new MsgContent();

			mc.setImageId(fid);
			msgs[i] = mc.toJSONObject().toJSONString();
		}
		// insertSendMsg replaces each entry of files with the path of its cached copy, so the
		// compression and the runnable below work on the copies.
		String[] msgIds = insertSendMsg(receivers, receiverNames, msgs, files, localAccount);

		if (localAccount) {
			for (int i = 0; i < files.length; i++) {
				Tools.compressImage4Chat(files[i]);
			}
			if (invoker != null) {
				invoker.notify(1, msgIds);
			}
			return;
		}

		if (invoker != null) {
			invoker.notify(99, msgIds);
		}
		PicsMsgSendRunnable rn = new PicsMsgSendRunnable(recs.toString(), msgIds, files, context, invoker);
		// new Handler() binds to the calling thread's Looper, so this method must be called on a
		// thread that has one, normally the main thread; the runnable then runs on that thread
		// after this method returns.
		Handler h = new Handler();
		h.post(rn);
	}

	/**
	 * Rebuilds the receiver list from P_SESSION_M and reads the stored message by id, returning 0
	 * when either is missing. For file types a, i, l and v the stored text is the file path and
	 * the description is the message text. Passing msgId on makes sendMsg reuse the existing row
	 * instead of inserting a new one.
	 */
	public static int reSendMsg(Context context, String sessionId, String msgId, AfterInvoker invoker) throws Exception {
		String file = "";
		IDbHelper db = DbHelper.getDb(false);
		String[] receivers;
		String[] receiverNames;
		String msgContent;
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.select("MEMBERID,MEMBERNAME").from("P_SESSION_M").where("SID", SpUtil.getUserId())
					.and("SESSIONID", sessionId).orderBy("MEMBERNAME desc");
			VOList lst = db.query(sql.toSql());
			if (lst.count() == 0) {
				return 0;
			}
			receivers = new String[lst.count()];
			receiverNames = new String[lst.count()];
			for (int i = 0; i < lst.count(); i++) {
				CommonVO m = lst.get(i);
				receivers[i] = m.getString("memberid");
				receiverNames[i] = m.getString("membername");
			}

			sql.select("MSGCONTENT,STATUS").from("P_SESSION_MSG").where("SID", SpUtil.getUserId())
					.and("MSGID", Integer.parseInt(msgId));
			CommonVO msgVO = db.querySingle(sql.toSql());
			if (msgVO == null) {
				return 0;
			}
			msgContent = msgVO.getString("MSGCONTENT");
			MsgContent mc = new MsgContent();
			mc.parse(msgVO.getString("MSGCONTENT"));
			String type = mc.getMsgType();
			if (type.equals("a") || type.equals("i") || type.equals("l") || type.equals("v")) {
				file = mc.getText();
				msgContent = mc.getDesc();
			}
		} finally {
			db.close();
		}

		sendMsg(context, receivers, receiverNames, msgContent, file, msgId, invoker);
		return 1;
	}

	/**
	 * Plain text send: no file and no existing message id, so a new row is inserted.
	 */
	public static int sendMsg(Context context, String[] receivers, String[] receiverNames, String msg,
			AfterInvoker invoker) throws Exception {
		return sendMsg(context, receivers, receiverNames, msg, "", "", invoker);
	}

	/**
	 * File send with empty text; sendMsg wraps the file into the message JSON before storing it.
	 */
	public static int sendFileMsg(Context context, String[] receivers, String[] receiverNames, String file,
			AfterInvoker invoker) throws Exception {
		return sendMsg(context, receivers, receiverNames, "", file, "", invoker);
	}

	/**
	 * An empty msgId means a new message: a file is wrapped into MsgContent JSON and the row is
	 * inserted through insertSendMsg, and an insert failure gives invoker 0 and returns 0. A
	 * non-empty msgId resends that row as is. Local-account sends compress an image file, report 1
	 * and stop; otherwise invoker gets 99, MsgSendRunnable is posted and 1 is returned.
	 */
	public static int sendMsg(Context context, String[] receivers, String[] receiverNames, String msg, String file,
			String msgId, AfterInvoker invoker) throws Exception {
		boolean localAccount = false;
		if (receivers.length == 1) {
			if (receivers[0].startsWith(LOCAL_ACCOUNT_PRE)) {
				localAccount = true;
			}
		}
		String msgSending = msg;

		// files[0] stays null when there is no file; insertSendMsg skips null and empty entries.
		String[] files = new String[1];
		String[] msgIds = null;
		if ("".equals(msgId)) {
			if (!"".equals(file)) {
				files[0] = file;
				MsgContent mc = new MsgContent();
				mc.setFile(file);
				msgSending = mc.toJSONObject().toJSONString();
			}
			try {
				msgIds = insertSendMsg(receivers, receiverNames, new String[] { msgSending }, files, localAccount);
			} catch (Throwable e) {
				if (invoker != null) {
					// msgId is "" on this path, since only the new-message branch inserts.
					invoker.notify(0, new String[] { msgId });
				}
				return 0;
			}
		} else {
			msgIds = new String[] { msgId };
			if (!"".equals(file)) {
				files[0] = file;
			}
		}
		int i = 0;
		if (localAccount) {
			if (Tools.isImageFile(files[0])) {
				Tools.compressImage4Chat(files[0]);
			}
			if (invoker != null) {
				invoker.notify(1, msgIds);
			}
			return 1;
		}

		// insertSendMsg returns one id per message, so the length check holds for the single
		// message built above; a null id means the row could not be read back and nothing is
		// posted.
		if (msgIds.length == 1 && msgIds[0] != null) {
			if (invoker != null) {
				invoker.notify(99, msgIds);
			}
			MsgSendRunnable rn = new MsgSendRunnable(receivers, msgIds[0], msgSending, context, files[0], invoker);
			Handler handler = new Handler();
			handler.post(rn);
			i = 1;
		}
		return i;
	}

	/**
	 * Writes outgoing messages into the local chat tables in one transaction and returns their ids
	 * in input order. The session title joins receiver names with commas and is cut to 20
	 * characters: three 8-character names reach 8, then 17, then 26, where the loop stops and the
	 * title is cut to 20. A single receiver that is a non-temporary group sets QUNID. Any
	 * exception rolls back and is rethrown.
	 */
	protected static String[] insertSendMsg(String[] receivers, String[] receiverNames, String[] msgs, String[] files,
			boolean isLocalAccount) throws Exception {
		String sessionId = calSessionId(receivers);

		String sessionTitle = "";
		int i = 0;
		for (i = 0; i < receiverNames.length; i++) {
			if (!"".equals(sessionTitle)) {
				sessionTitle += ",";
			}
			sessionTitle += receiverNames[i];
			if (sessionTitle.length() > 20) {
				break;
			}
		}
		if (sessionTitle.length() > 20) {
			sessionTitle = sessionTitle.substring(0, 20);
		}

		IDbHelper db = DbHelper.getDb(true);
		String[] msgIds = new String[msgs.length];
		try {
			String curSid = SpUtil.getUserId();
			SqlBuffer sql = SqlBuffer.build();

			String qunId = "";
			if (receivers.length == 1) {
				sql.select("GROUPID").from("P_TXL_GROUP").where("SID", curSid).and("GROUPID", receivers[0])
						.and("ISTEMP", 0);
				String gid = db.selectString(sql.toSql());
				if (gid != null) {
					qunId = gid;
				}
			}

			db.beginTran();
			for (int j = 0; j < msgs.length; j++) {
				String msgId = "";
				String msg = msgs[j];
				MsgContent mc = new MsgContent();
				mc.parse(msg);
				String msgLabel = mc.getShortMsg();
				// The session label is the message's short form, cut to its first 50 characters.
				if (msgLabel.length() > 50) {
					msgLabel = msgLabel.substring(0, 50);
				}

				// A new session row starts with UNREADS 0 and DIRECTION 1; FAILED starts at 1 for
				// remote sends and at 0 for local ones.
				sql.select("SID").from("P_LATESTSESSION").where("SID", curSid).and("SESSIONID", sessionId);
				if (db.selectString(sql.toSql()) == null) {
					sql.insert("P_LATESTSESSION")
							.fields("SID,SESSIONID,TITLE,MSGLABEL,LASTTIME,UNREADS,DIRECTION,QUNID,FAILED")
							.value(curSid).andValue(sessionId).andValue(sessionTitle).andValue(msgLabel)
							.andValue(DateTimeUtil.getFullTime()).andValue(0).andValue(1).andValue(qunId)
							.andValue(isLocalAccount ? 0 : 1);
					db.execute(sql.toSql());
				} else {
					// An identical outgoing message still at STATUS 0 in this session is reused,
					// so resubmitting the same content does not add a second row.
					sql.select("MSGID").from("P_SESSION_MSG").where("SID", curSid).and("SESSIONID", sessionId)
							.and("MSGCONTENT", msg).and("FROMER", "0").and("STATUS", 0);
					msgId = db.selectString(sql.toSql());

					sql.update("P_LATESTSESSION").set("TITLE", sessionTitle).andSet("MSGLABEL", msgLabel)
							.andSet("LASTTIME", DateTimeUtil.getFullTime()).andSet("DIRECTION", 1)
							.andSet("QUNID", qunId).andSet("FAILED", isLocalAccount ? 0 : 1).where("SID", curSid)
							.and("SESSIONID", sessionId);
					db.execute(sql.toSql());

					// Member rows are deleted here and rebuilt below so the session's members
					// match the current receivers.
					sql.delete("P_SESSION_M").where("SID", curSid).and("SESSIONID", sessionId);
					db.execute(sql.toSql());
				}

				// Each member is inserted only if missing, which also absorbs duplicate receiver
				// ids within one call.
				for (i = 0; i < receivers.length; i++) {
					sql.select("SID").from("P_SESSION_M").where("SID", curSid).and("SESSIONID", sessionId)
							.and("MEMBERID", receivers[i]);
					if (db.selectString(sql.toSql()) == null) {
						sql.insert("P_SESSION_M").fields("SID,SESSIONID,MEMBERID,MEMBERNAME").value(curSid)
								.andValue(sessionId).andValue(receivers[i]).andValue(receiverNames[i]);
						db.execute(sql.toSql());
					}
				}

				// Without a reusable row a new one is inserted with STATUS 1 for local sends and 0
				// otherwise, and its id is read back as max(MSGID) under the same user, session,
				// sender and status filters.
				if (msgId == null || "".equals(msgId)) {
					sql.insert("P_SESSION_MSG").fields("SID,SESSIONID,MSGCONTENT,RECTIME,FROMER,STATUS,QKEY")
							.value(curSid).andValue(sessionId).andValue(msg).andValue(DateTimeUtil.getFullTime())
							.andValue("0").andValue(isLocalAccount ? 1 : 0).andValue(mc.getShortMsg());
					db.execute(sql.toSql());

					sql.select("max(MSGID)").from("P_SESSION_MSG").where("SID", curSid).and("FROMER", "0")
							.and("SESSIONID", sessionId).and("STATUS", isLocalAccount ? 1 : 0);
					msgId = db.selectString(sql.toSql());
				}
				msgIds[j] = msgId;
				// Each non-empty file is copied into getMyMsgFilesPath()/sessionId/ as the message
				// id plus the source extension, e.g. id 57 with a.jpg gives 57.jpg. The array
				// entry and the stored message JSON then switch to the copy's path, so callers see
				// the cached path after this returns.
				if (files != null) {
					String sourceFile = files[j];
					if (!"".equals(sourceFile) && sourceFile != null) {
						int idx = sourceFile.lastIndexOf(".");
						String cacheFileName = msgId;
						if (idx > 0) {
							cacheFileName += sourceFile.substring(idx);
						}
						String cacheFilePath = XHDBaseApplication.getMyMsgFilesPath() + sessionId + "/";
						File fDir = new File(cacheFilePath);
						if (!fDir.exists()) {
							fDir.mkdirs();
						}
						String targetFile = cacheFilePath + cacheFileName;
						copyFile(sourceFile, targetFile);
						files[j] = targetFile;
						mc.setFile(targetFile);
						sql.update("P_SESSION_MSG").set("MSGCONTENT", mc.toJSONObject().toJSONString())
								.where("SID", SpUtil.getUserId()).and("MSGID", Integer.parseInt(msgId));
						db.execute(sql.toSql());
					}
				}
			}
			db.commitTran();
		} catch (Exception e) {
			db.rollbackTran();
			throw e;
		} finally {
			db.close();
		}
		return msgIds;
	}

	/**
	 * Copies in 1024-byte chunks and overwrites the target. A missing source, or a source that is
	 * a directory, returns without creating the target.
	 */
	public static void copyFile(String sourceFile, String targetFile) throws FileNotFoundException, IOException {
		File f = new File(sourceFile);
		if (!f.exists() || !f.isFile()) {
			return;
		}
		FileInputStream fi = new FileInputStream(sourceFile);
		FileOutputStream fo = new FileOutputStream(new File(targetFile));
		byte[] tmp = new byte[1024];
		int rds = fi.read(tmp);
		while (rds > 0) {
			fo.write(tmp, 0, rds);
			rds = fi.read(tmp);
		}
		fi.close();
		fo.flush();
		fo.close();
	}

	public static void sendRecordPics(Context context, String[] files, String desc, AfterInvoker invoker)
			throws Exception {
		sendRecordPics(context, files, desc, "", invoker);
	}

	/**
	 * An empty _recId means a new multi-image record: a row is inserted with the description, its
	 * id is read back as max(RECID), and each file is copied into the record folder as recId_i
	 * plus extension, so record 12 with a.jpg and b.png stores 12_0.jpg,12_1.png as its image ids,
	 * and invoker gets 99 with the id. A given _recId skips all local work; either way
	 * PicsRecordSendRunnable is posted on the calling thread's Looper.
	 */
	protected static void sendRecordPics(Context context, String[] files, String desc, String _recId,
			AfterInvoker invoker) throws Exception {
		String recId = _recId;
		if ("".equals(_recId)) {
			IDbHelper db = DbHelper.getDb(true);
			try {
				MsgContent mc = new MsgContent();
				mc.setImageId("");
				mc.setDesc(desc);
				String msg = mc.toJSONObject().toString();
				SqlBuffer sql = SqlBuffer.build();
				sql.insert("P_RECORD").fields("SID,RECCONTENT,RECTIME,RECORDER,STATUS").value(SpUtil.getUserId())
						.andValue(msg).andValue(DateTimeUtil.getFullTime()).andValue("我").andValue(0);
				db.execute(sql.toSql());

				sql.select("max(RECID)").from("P_RECORD").where("SID", SpUtil.getUserId());
				recId = db.selectString(sql.toSql());

				StringBuffer imageIds = new StringBuffer();
				for (int i = 0; i < files.length; i++) {
					String sourceFile = files[i];
					int idx = sourceFile.lastIndexOf(".");
					String cacheFileName = recId + "_" + i;
					if (idx > 0) {
						cacheFileName += sourceFile.substring(idx);
					}
					String cacheFilePath = XHDBaseApplication.getMyRecFilesPath();
					File fDir = new File(cacheFilePath);
					if (!fDir.exists()) {
						fDir.mkdirs();
					}
					String targetFile = cacheFilePath + cacheFileName;
					copyFile(sourceFile, targetFile);

					if (imageIds.length() > 0) {
						imageIds.append(",");
					}
					imageIds.append(cacheFileName);
					if (!sourceFile.equals(files[i])) {
						File f = new File(sourceFile);
						f.delete();
					}
					// The caller's array now holds the cached path, and that array is what the
					// runnable receives.
					files[i] = targetFile;
				}

				mc.setImageId(imageIds.toString());
				sql.update("P_RECORD").set("RECCONTENT", mc.toJSONObject().toString()).where("RECID",
						Integer.parseInt(recId));
				db.execute(sql.toSql());
			} finally {
				db.close();
			}
			if (invoker != null) {
				invoker.notify(99, recId);
			}
		}
		PicsRecordSendRunnable rn = new PicsRecordSendRunnable(desc, files, recId, context, invoker);
		Handler h = new Handler();
		h.post(rn);

	}

	/**
	 * Tokens are split by StringTokenizer's default whitespace delimiters, not by commas. Each
	 * token must be a non-temporary group or a cached member id; the first token that is neither
	 * makes the method return false, and an empty string returns true.
	 */
	public static boolean checkReceivers(String receivers) {
		IDbHelper db = DbHelper.getDb(false);
		try {
			SqlBuffer sql = SqlBuffer.build();
			StringTokenizer tokens = new StringTokenizer(receivers);
			while (tokens.hasMoreTokens()) {
				String r = tokens.nextToken();
				sql.select("TITLE").from("P_TXL_GROUP").where("SID", SpUtil.getUserId()).and("GROUPID", r)
						.and("ISTEMP", 0);
				String title = db.selectString(sql.toSql());
				boolean valid = false;
				if (title != null) {
					valid = true;
				} else {
					sql.select("MEMBERNAME").from("P_TXL_G_MEMBER").where("SID", SpUtil.getUserId()).and("MEMBERID",
							r);
					if (db.selectString(sql.toSql()) != null) {
						valid = true;
					}
				}
				if (!valid) {
					return false;
				}
			}
		} catch (Exception e) {
			return true;
		} finally {
			db.close();
		}

		return true;
	}

	/**
	 * Loads the stored record content; for file types a, i, l and v the text is a comma list of
	 * cached file names that become full paths in the record folder, and the description becomes
	 * the text. Zero or one file resends through sendRecord with the existing id, several files go
	 * through sendRecordPics. Returns 0 when the record does not exist and 1 otherwise.
	 */
	public static int reSendRecord(Context context, String recId, AfterInvoker invoker) throws Exception {
		IDbHelper db = DbHelper.getDb(false);
		String[] files = null;
		String msgContent;
		try {
			SqlBuffer sql = SqlBuffer.build();

			sql.select("RECCONTENT").from("P_RECORD").where("SID", SpUtil.getUserId())
					.and("RECID", Integer.parseInt(recId));
			msgContent = db.selectString(sql.toSql());
			if (msgContent == null) {
				return 0;
			}
			MsgContent mc = new MsgContent();
			mc.parse(msgContent);
			String type = mc.getMsgType();
			String cacheFilePath = XHDBaseApplication.getMyRecFilesPath();
			if (type.equals("a") || type.equals("i") || type.equals("l") || type.equals("v")) {
				files = mc.getText().split(",");
				for (int i = 0; i < files.length; i++) {
					files[i] = cacheFilePath + files[i];
				}
				msgContent = mc.getDesc();
			}
		} finally {
			db.close();
		}
		if (files == null || files.length == 1) {
			String file = "";
			if (files != null) {
				file = files[0];
			}
			sendRecord(context, msgContent, file, recId, invoker);
		} else {
			sendRecordPics(context, files, msgContent, invoker);
		}
		return 1;
	}

	/**
	 * New text record: no file and no existing id.
	 */
	public static int sendRecord(Context context, String msg, AfterInvoker invoker) throws Exception {
		return sendRecord(context, msg, "", "", invoker);
	}

	/**
	 * An empty theRecId creates the row, as plain text when file is empty and otherwise as file
	 * plus description. A file is copied as recId_0 plus extension into the record folder; only
	 * that file name goes into the stored JSON, while tmpFile takes the full path for the
	 * runnable. Invoker gets 99 with the new id. A null or empty id returns 0 without sending;
	 * otherwise RecordSendRunnable is posted and 1 returned.
	 */
	public static int sendRecord(Context context, String msg, String file, String theRecId, AfterInvoker invoker)
			throws Exception {
		String recId = theRecId;
		String tmpFile = file;
		IDbHelper db = DbHelper.getDb(true);
		try {
			SqlBuffer sql = SqlBuffer.build();
			if ("".equals(theRecId)) {
				MsgContent mc = new MsgContent();
				if ("".equals(file)) {
					mc.setText(msg);
				} else {
					mc.setFile(file);
					mc.setDesc(msg);
				}
				sql.insert("P_RECORD").fields("SID,RECCONTENT,RECTIME,RECORDER,STATUS").value(SpUtil.getUserId())
						.andValue(mc.toJSONObject().toJSONString()).andValue(DateTimeUtil.getFullTime())
						.andValue("我").andValue(0);
				db.execute(sql.toSql());

				sql.select("max(RECID)").from("P_RECORD").where("SID", SpUtil.getUserId());
				recId = db.selectString(sql.toSql());

				if (!"".equals(file)) {
					String sourceFile = file;
					int idx = sourceFile.lastIndexOf(".");
					String cacheFileName = recId + "_0";
					if (idx > 0) {
						cacheFileName += sourceFile.substring(idx);
					}
					String cacheFilePath = XHDBaseApplication.getMyRecFilesPath();
					File fDir = new File(cacheFilePath);
					if (!fDir.exists()) {
						fDir.mkdirs();
					}
					String targetFile = cacheFilePath + cacheFileName;
					copyFile(sourceFile, targetFile);
					tmpFile = targetFile;

					mc.setFile(cacheFileName);
					sql.update("P_RECORD").set("RECCONTENT", mc.toJSONObject().toJSONString())
							.where("SID", SpUtil.getUserId()).and("RECID", Integer.parseInt(recId));
					db.execute(sql.toSql());
				}
				if (invoker != null) {
					invoker.notify(99, recId);
				}
			}
		} finally {
			db.close();
		}
		if (recId == null || "".equals(recId)) {
			return 0;
		}
		RecordSendRunnable rn = new RecordSendRunnable(msg, tmpFile, recId, context, invoker);
		Handler h = new Handler();
		h.post(rn);

		return 1;
	}

	/**
	 * Lists up to 200 sessions: pinned first by TOPV, then by newest LASTTIME, then by most
	 * unread. Failed sessions get a failure prefix on MSGLABEL and pinned ones get a pin prefix
	 * put in front of that, so a pinned failed session shows the pin prefix first. handleTime
	 * writes the display label into lasttime1.
	 */
	public static VOList listSessions(Context context) throws Exception {
		IDbHelper db = DbHelper.getDb(false);
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.select("SESSIONID,TITLE,MSGLABEL,LASTTIME,UNREADS,DIRECTION,FAILED,TOPV").from("P_LATESTSESSION")
					.where("SID", SpUtil.getUserId())
					.orderBy("TOPV desc,date(LASTTIME) desc,time(LASTTIME) desc,UNREADS desc");
			VOList lst = db.query(sql.toSql(), 200);
			for (int i = 0; i < lst.count(); i++) {
				CommonVO vo = lst.get(i);
				// FAILED 1 is the value insertSendMsg gives a remote send when it stores the
				// session.
				if (1 == vo.getInt("FAILED")) {
					String msgLabel = "<发送失败>" + vo.getString("MSGLABEL");
					vo.setString("MSGLABEL", msgLabel);
				}
				if (vo.getLong("TOPV") > 0) {
					String msgLabel = "[置顶]" + vo.getString("MSGLABEL");
					vo.setString("MSGLABEL", msgLabel);
				}
			}
			handleTime(lst, "lasttime");
			return lst;
		} finally {
			db.close();
			// These steps run in finally, so every listing, even one that throws, starts another
			// fetch while the new-message flag is set and clears notifications.
			if (hasNewMsg4Loading) {
				listNewMsgs(context);
			}
			Tools.clearNotifications(context);
		}
	}

	/**
	 * Pinning stores minutes since the epoch, so a later pin sorts above an earlier one in
	 * listSessions, and 0 unpins. For 1,700,000,000,000 ms the value is 1,700,000,000,000 / 1000 /
	 * 60 = 28,333,333.
	 */
	public static void setSessionTop(String sessionId, boolean toTop) {
		long topV = 0;
		if (toTop) {
			topV = (int) (Calendar.getInstance().getTimeInMillis() / 1000 / 60);
		}
		IDbHelper db = DbHelper.getDb(true);
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.update("P_LATESTSESSION").set("TOPV", topV).where("SID", SpUtil.getUserId()).and("SESSIONID",
					sessionId);
			db.execute(sql.toSql());
		} finally {
			db.close();
		}
	}

	/**
	 * Total unread count over all of the current user's sessions.
	 */
	public static int countUnReads(Context context) throws Exception {
		IDbHelper db = DbHelper.getDb(false);
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.select("sum(UNREADS)").from("P_LATESTSESSION").where("SID", SpUtil.getUserId());
			return db.selectInteger(sql.toSql());
		} finally {
			db.close();
		}
	}

	/**
	 * Reads today's date once and formats every row against it, writing the label into
	 * timeFieldName + "1".
	 */
	protected static void handleTime(VOList lst, String timeFieldName) {
		Calendar today = Calendar.getInstance();
		int curYear = today.get(Calendar.YEAR);
		int curMonth = today.get(Calendar.MONTH) + 1;
		int curDay = today.get(Calendar.DAY_OF_MONTH);
		int wd = today.get(Calendar.DAY_OF_WEEK);

		for (int i = 0; i < lst.count(); i++) {
			CommonVO vo = lst.get(i);
			handleTime4VO(vo, timeFieldName, curYear, curMonth, curDay, wd);
		}
	}

	/**
	 * Writes a display label into the field named timeFieldName + "1" and leaves the raw value
	 * unchanged. Within the current month, today gives "H:MM" and yesterday gives "昨天 H:MM". Two
	 * to six days back gives a weekday name when that day lies in the current Monday-based week,
	 * and "D日 H:MM" otherwise. Hours are not zero-padded, so 9:05 shows as "9:05".
	 */
	protected static void handleTime4VO(CommonVO vo, String timeFieldName, int curYear, int curMonth, int curDay,
			int wd) {
		Calendar cal = DateTimeUtil.toCalendar(vo.getString(timeFieldName), 3);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);

		String hmLabel = "" + hour + ":";
		if (minute < 10) {
			hmLabel += "0";
		}
		hmLabel += minute;
		String rqLabel;
		// Day offsets are only compared inside the same month and year, so on the 1st a message
		// from the last day of the previous month takes the other branch and shows a date without
		// a time.
		if (year == curYear && month == curMonth) {
			if (day == curDay) {
				rqLabel = "";
			} else if (day == curDay - 1) {
				rqLabel = "昨天";
			} else if (day == (curDay - 2)) {
				// Sunday counts as the seventh day of the week, so two days back from a Sunday is
				// Friday.
				if (wd == Calendar.SUNDAY) {
					rqLabel = "星期五";
				} else if (wd == Calendar.SATURDAY) {
					rqLabel = "星期四";
				} else if (wd == Calendar.FRIDAY) {
					rqLabel = "星期三";
				} else if (wd == Calendar.THURSDAY) {
					rqLabel = "星期二";
				} else if (wd == Calendar.WEDNESDAY) {
					rqLabel = "星期一";
				} else {
					rqLabel = day + "日";
				}
			} else if (day == (curDay - 3)) {
				if (wd == Calendar.SUNDAY) {
					rqLabel = "星期四";
				} else if (wd == Calendar.SATURDAY) {
					rqLabel = "星期三";
				} else if (wd == Calendar.FRIDAY) {
					rqLabel = "星期二";
				} else if (wd == Calendar.THURSDAY) {
					rqLabel = "星期一";
				} else {
					rqLabel = day + "日";
				}
			} else if (day == (curDay - 4)) {
				if (wd == Calendar.SUNDAY) {
					rqLabel = "星期三";
				} else if (wd == Calendar.SATURDAY) {
					rqLabel = "星期二";
				} else if (wd == Calendar.FRIDAY) {
					rqLabel = "星期一";
				} else {
					rqLabel = day + "日";
				}
			} else if (day == (curDay - 5)) {
				if (wd == Calendar.SUNDAY) {
					rqLabel = "星期二";
				} else if (wd == Calendar.SATURDAY) {
					rqLabel = "星期一";
				} else {
					rqLabel = day + "日";
				}
			} else if (day == (curDay - 6)) {
				if (wd == Calendar.SUNDAY) {
					rqLabel = "星期一";
				} else {
					rqLabel = day + "日";
				}
			} else {
				rqLabel = day + "日";
			}
			if (!"".equals(rqLabel)) {
				rqLabel += " ";
			}
			rqLabel += hmLabel;
		} else {
			if (year == curYear) {
				rqLabel = "" + month + "月" + day + "日";
			} else if (year == curYear - 1) {
				rqLabel = "去年" + month + "月" + day + "日";
			} else {
				rqLabel = "" + year + "年" + month + "月" + day + "日";
			}
		}
		vo.setString(timeFieldName + "1", rqLabel);
	}

	/**
	 * Finds up to 100 messages whose QKEY matches key, newest first. FROMER "0" marks the user's
	 * own messages (DIRECTION 1); for others the sender name comes from the session's members,
	 * then from any cached contact, then a placeholder holding the raw id. MSGCONTENT is replaced
	 * by its short form and RECTIME1 gets the display label.
	 */
	public static VOList searchMsgs(String key) {
		IDbHelper db = DbHelper.getDb(false);
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.select("SESSIONID,MSGID,MSGCONTENT,RECTIME,FROMER").from("P_SESSION_MSG")
					.where("SID", SpUtil.getUserId()).andLike("QKEY", key).orderBy("MSGID desc");
			VOList lst = db.query(sql.toSql(), 100);
			for (int i = 0; i < lst.count(); i++) {
				CommonVO vo = lst.get(i);
				String fromer = vo.getString("FROMER");
				if ("0".equals(fromer)) {
					vo.setString("fromertitle", "自己发出");
					vo.setInt("DIRECTION", 1);
				} else {
					sql.select("MEMBERNAME").from("P_SESSION_M").where("SID", SpUtil.getUserId())
							.and("SESSIONID", vo.getString("SESSIONID")).and("MEMBERID", fromer);
					String fromerTitle = db.selectString(sql.toSql());
					if (fromerTitle == null) {
						sql.select("MEMBERNAME").from("P_TXL_G_MEMBER").where("SID", SpUtil.getUserId())
								.and("MEMBERID", vo.getString("FROMER"));
						fromerTitle = db.selectString(sql.toSql());
						if (fromerTitle == null) {
							fromerTitle = "未知者<" + vo.getString("FROMER") + ">";
						}
					}
					vo.setString("fromertitle", fromerTitle);
					vo.setInt("DIRECTION", 0);
				}
				MsgContent mc = new MsgContent();
				mc.parse(vo.getString("MSGCONTENT"));
				vo.setString("MSGCONTENT", mc.getShortMsg());
			}
			handleTime(lst, "RECTIME");
			return lst;
		} finally {
			db.close();
		}
	}

	/**
	 * Opening a session first zeroes its unread count, then loads TITLE and QUNID; a missing
	 * session row gives null. Up to 10 messages are read newest first, at or below atMsgId when it
	 * is positive, and reversed so the sub-data runs oldest first, e.g. ids 20 down to 11 become
	 * 11 up to 20. chatid is the group id, or the only member's id for one-to-one sessions.
	 */
	public static CommonVO initSession(Context context, String sessionId, int atMsgId, Handler fileDownHandler)
			throws Exception {
		Tools.clearNotifications(context);
		IDbHelper db = DbHelper.getDb(true);
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.update("P_LATESTSESSION").set("UNREADS", 0).where("SID", SpUtil.getUserId()).and("SESSIONID",
					sessionId);
			db.execute(sql.toSql());
			sql.select("TITLE,QUNID").from("P_LATESTSESSION").where("SID", SpUtil.getUserId())
					.and("SESSIONID", sessionId);
			CommonVO session = db.querySingle(sql.toSql());
			if (session != null) {
				if (atMsgId > 0) {
					sql.select("MSGID,MSGCONTENT,RECTIME,FROMER,STATUS,READED").from("P_SESSION_MSG")
							.where("SID", SpUtil.getUserId()).and("SESSIONID", sessionId).and("MSGID<=" + atMsgId)
							.orderBy("MSGID desc");

				} else {
					sql.select("MSGID,MSGCONTENT,RECTIME,FROMER,STATUS,READED").from("P_SESSION_MSG")
							.where("SID", SpUtil.getUserId()).and("SESSIONID", sessionId).orderBy("MSGID desc");
				}
				VOList lstTemp = db.query(sql.toSql(), 10);
				VOList lst = new VOList();
				for (int i = lstTemp.count() - 1; i >= 0; i--) {
					lst.add(lstTemp.get(i));
				}
				String qunId = session.getString("qunid");
				handlerMsgs(sessionId, db, lst, qunId, fileDownHandler);

				handleTime(lst, "RECTIME");
				if (!"".equals(qunId) && qunId != null) {
					session.setString("chatid", qunId);
				} else {
					sql.select("MEMBERID").from("P_SESSION_M").where("SID", SpUtil.getUserId()).and("SESSIONID",
							sessionId);
					// Two rows are enough to tell a single member from several; with more than
					// one, chatid stays unset.
					VOList members = db.query(sql.toSql(), 2);
					if (members.count() == 1) {
						String memberId = members.get(0).getString("memberid");
						session.setString("chatid", memberId);
					}
				}
				session.setSubData(lst);
				return session;
			}
		} finally {
			db.close();
		}
		return null;
	}

	/**
	 * Returns null while no kf account is stored. Otherwise tryNewSession makes sure the session
	 * exists with its greeting as label, initSession loads it, and the loaded session is tagged
	 * with its sessionid.
	 */
	public static CommonVO initKfSession(Context context, Handler fileDownHandler) throws Exception {
		String kfAccount = SpUtil.getKfAccount();
		String kfAccountName = "意见与反馈";
		String initMsg = "亲，小记非常期盼得到您的反馈哦...";
		if (!"".equals(kfAccount)) {
			String sessionId = tryNewSession(new String[] { kfAccount }, new String[] { kfAccountName }, initMsg);
			CommonVO vo = initSession(context, sessionId, 0, fileDownHandler);
			if (vo != null) {
				vo.setString("sessionid", sessionId);
			}
			return vo;
		}
		return null;
	}

	/**
	 * Creates a session for the accounts unless one already exists, and returns its id in both
	 * cases. A new session gets a title built like insertSendMsg's (cut to 20 characters), initMsg
	 * as its label, UNREADS 1 and DIRECTION 0, plus one member row per account. For a single local
	 * account initMsg is also stored as a message with STATUS 1, so the session opens with it.
	 */
	public static String tryNewSession(String[] accounts, String[] accountNames, String initMsg) throws Exception {
		String sessionId = calSessionId(accounts);
		IDbHelper db = DbHelper.getDb(true);
		try {
			String sid = SpUtil.getUserId();
			SqlBuffer sql = SqlBuffer.build();
			sql.select("SID").from("P_LATESTSESSION").where("SID", sid).and("SESSIONID", sessionId);
			if (db.selectString(sql.toSql()) == null) {
				String sessionTitle = "";
				for (int i = 0; i < accountNames.length; i++) {
					if (!"".equals(sessionTitle)) {
						sessionTitle += ",";
					}
					sessionTitle += accountNames[i];
					if (sessionTitle.length() > 20) {
						break;
					}
				}
				if (sessionTitle.length() > 20) {
					sessionTitle = sessionTitle.substring(0, 20);
				}

				sql.insert("P_LATESTSESSION").fields("SID,SESSIONID,TITLE,MSGLABEL,LASTTIME,UNREADS,DIRECTION,QUNID")
						.value(sid).andValue(sessionId).andValue(sessionTitle).andValue(initMsg)
						.andValue(DateTimeUtil.getFullTime()).andValue(1).andValue(0).andValue("");
				db.execute(sql.toSql());
			} else {
				return sessionId;
			}

			for (int n = 0; n < accounts.length; n++) {
				sql.insert("P_SESSION_M").fields("SID,SESSIONID,MEMBERID,MEMBERNAME").value(sid).andValue(sessionId)
						.andValue(accounts[n]).andValue(accountNames[n]);
				db.execute(sql.toSql());
			}

			boolean localAccount = false;
			if (accounts.length == 1) {
				if (accounts[0].startsWith(LOCAL_ACCOUNT_PRE)) {
					localAccount = true;
				}
			}
			if (localAccount) {
				MsgContent mc = new MsgContent();
				mc.setText(initMsg);
				sql.insert("P_SESSION_MSG").fields("SID,SESSIONID,MSGCONTENT,RECTIME,FROMER,STATUS,QKEY").value(sid)
						.andValue(sessionId).andValue(mc.toJSONObject().toJSONString())
						.andValue(DateTimeUtil.getFullTime()).andValue("0").andValue(1).andValue(mc.getShortMsg());
				db.execute(sql.toSql());
			}
		} finally {
			db.close();
		}
		return sessionId;
	}

	/**
	 * Annotates messages in place for display. In group sessions incoming messages get FROMERNAME
	 * from the group's members, then any cached contact, then a placeholder with the raw id. Types
	 * i, v and a get a local path in url, fetched if missing, and shareurl as the stored file
	 * server URL plus the file id; type n gets url_0, url_1 and so on, one per news item.
	 */
	protected static void handlerMsgs(String sessionId, IDbHelper db, VOList lst, String qunId,
			Handler fileDownHandler) {
		SqlBuffer sql = SqlBuffer.build();
		String fileServer = SpUtil.getFileDownLoadUrl();
		String sid = SpUtil.getUserId();
		for (int i = 0; i < lst.count(); i++) {
			CommonVO vo = lst.get(i);
			if (!"".equals(qunId)) {
				if (!"0".equals(vo.getString("FROMER"))) {
					sql.select("MEMBERNAME").from("P_TXL_G_MEMBER").where("SID", sid).and("GID", qunId)
							.and("MEMBERID", vo.getString("FROMER"));
					String memberName = db.selectString(sql.toSql());
					if (memberName == null) {
						sql.select("MEMBERNAME").from("P_TXL_G_MEMBER").where("SID", sid)
								.and("MEMBERID", vo.getString("FROMER"));
						memberName = db.selectString(sql.toSql());
						if (memberName == null) {
							memberName = "未知者<" + vo.getString("FROMER") + ">";
						}
					}
					vo.setString("FROMERNAME", memberName);
				}
			}
			String msgId = vo.getString("msgid");
			MsgContent mc = new MsgContent();
			mc.parse(vo.getString("msgcontent"));
			String mt = mc.getMsgType();
			if ("i".equals(mt) || "v".equals(mt) || "a".equals(mt)) {
				String downFiles = downMsgFile(sessionId, msgId, mc, fileDownHandler);
				vo.setString("url", downFiles);
				if (!"".equals(fileServer)) {
					String shareUrl = fileServer + mc.getText();
					vo.setString("shareurl", shareUrl);
				}
			} else if ("n".equals(mt)) {
				String[] downFiles = downNewImages(sessionId, msgId, mc, fileDownHandler);
				for (int j = 0; j < downFiles.length; j++) {
					vo.setString("url_" + j, downFiles[j]);
				}
			}
			vo.setString("type", mt);
			vo.setString("text", mc.getText());
		}
	}

	/**
	 * Each news image is cached as msgId_j plus an extension: the image's own extension when
	 * Tools.isImageFile accepts the id, ".jpg" for other ids containing a dot, none otherwise.
	 * msgId 8 with a.png and an accepted-not id b.bin gives 8_0.png and 8_1.jpg. Paths are
	 * returned at once while missing files are fetched; no news list gives an empty array.
	 */
	public static String[] downNewImages(String sessionId, String msgId, MsgContent mc, Handler fileDownHandler) {
		List<NewObj> news = mc.getNews();
		if (news != null) {
			String[] ss = new String[news.size()];
			for (int j = 0; j < news.size(); j++) {
				NewObj nb = news.get(j);
				String imageId = nb.getImageId();

				int idx = imageId.lastIndexOf(".");
				String cacheFileName = msgId + "_" + j;
				if (idx > 0) {
					if (Tools.isImageFile(imageId)) {
						cacheFileName += imageId.substring(idx);
					} else {
						cacheFileName += ".jpg";
					}
				}
				String cacheFilePath = XHDBaseApplication.getMyMsgFilesPath() + sessionId + "/";
				File f = new File(cacheFilePath + cacheFileName);
				if (!f.exists()) {
					downLoadFile(msgId, imageId, cacheFilePath, cacheFileName, fileDownHandler);
				}
				ss[j] = cacheFilePath + cacheFileName;
			}
			return ss;
		}
		return new String[0];
	}

	/**
	 * The cache name is msgId plus the extension of the file id, ignoring any query after "?":
	 * "x/pic.png?w=100" with msgId 8 gives 8.png. The path is returned whether or not the file has
	 * arrived yet.
	 */
	public static String downMsgFile(String sessionId, String msgId, MsgContent mc, Handler fileDownHandler) {
		String imageId = mc.getText();
		String ext = "";
		int whIdx = imageId.indexOf("?");
		if (whIdx > 0) {
			String tmp = imageId.substring(0, whIdx);

			int idx = tmp.lastIndexOf(".");
			if (idx > 0) {
				ext = tmp.substring(idx);
			}
		} else {
			int idx = imageId.lastIndexOf(".");
			if (idx >= 0) {
				ext = imageId.substring(idx);
			}
		}
		String cacheFileName = msgId;
		cacheFileName += ext;
		String cacheFilePath = XHDBaseApplication.getMyMsgFilesPath() + sessionId + "/";
		File f = new File(cacheFilePath + cacheFileName);
		if (!f.exists()) {
			downLoadFile(msgId, imageId, cacheFilePath, cacheFileName, fileDownHandler);
		}
		return cacheFilePath + cacheFileName;
	}

	/**
	 * Creates a DownLoadRunnable with the message id, file id, target folder, file name and
	 * handler, and starts it.
	 */
	protected static void downLoadFile(String msgId, String fileId, String saveFilePath, String fileName,
			Handler handler) {
		DownLoadRunnable dr = new DownLoadRunnable(msgId, fileId, saveFilePath, fileName, handler);
		dr.start();
	}

	/**
	 * Pages back through history: up to 20 messages with ids below lastMsgId, reordered oldest
	 * first and annotated like initSession's list. Any exception gives an empty list.
	 */
	public static VOList loadSessionMsgs(String sessionId, String qunId, int lastMsgId, Handler fileDownHandler) {
		IDbHelper db = DbHelper.getDb(false);
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.select("MSGID,MSGCONTENT,RECTIME,FROMER,STATUS,READED").from("P_SESSION_MSG")
					.where("SID", SpUtil.getUserId()).and("SESSIONID", sessionId).and("MSGID<" + lastMsgId)
					.orderBy("MSGID desc");
			VOList lstTemp = db.query(sql.toSql(), 20);
			VOList list = new VOList();
			for (int i = lstTemp.count() - 1; i >= 0; i--) {
				list.add(lstTemp.get(i));
			}
			handlerMsgs(sessionId, db, list, qunId, fileDownHandler);
			handleTime(list, "RECTIME");
			return list;
		} catch (Exception e) {
			return new VOList();
		} finally {
			db.close();
		}
	}

	/**
	 * The READED = 0 condition turns repeat calls into no-ops.
	 */
	public static void msgReaded(int msgId) throws Exception {
		IDbHelper db = DbHelper.getDb(true);
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.update("P_SESSION_MSG").set("READED", 1).where("SID", SpUtil.getUserId()).and("MSGID", msgId)
					.and("READED", 0);
			db.execute(sql.toSql());
		} finally {
			db.close();
		}
	}

	/**
	 * Member rows of one session ordered by MEMBERNAME descending; reSendMsg reads the same rows
	 * to rebuild its receivers.
	 */
	public static VOList listSessionReceivers(String sessionId) throws Exception {
		IDbHelper db = DbHelper.getDb(false);
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.select("MEMBERID,MEMBERNAME").from("P_SESSION_M").where("SID", SpUtil.getUserId())
					.and("SESSIONID", sessionId).orderBy("MEMBERNAME desc");
			return db.query(sql.toSql());
		} finally {
			db.close();
		}
	}

	/**
	 * Group sessions list the group's cached members by SORTID; other sessions list their own
	 * member rows.
	 */
	public static VOList listSessionMembersEx(String sessionId) throws Exception {
		IDbHelper db = DbHelper.getDb(false);
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.select("QUNID").from("P_LATESTSESSION").where("SESSIONID", sessionId);
			String qunId = db.selectString(sql.toSql());
			if (qunId == null || "".equals(qunId)) {
				sql.select("MEMBERID,MEMBERNAME").from("P_SESSION_M").where("SID", SpUtil.getUserId())
						.and("SESSIONID", sessionId).orderBy("MEMBERNAME desc");
			} else {
				sql.select("MEMBERID,MEMBERNAME").from("P_TXL_G_MEMBER").where("SID", SpUtil.getUserId()).and("GID",
						qunId).orderBy("SORTID desc");
			}
			return db.query(sql.toSql());
		} finally {
			db.close();
		}
	}

	/**
	 * Deletes messages, members and the session row in one transaction, then removes the session's
	 * file folder after the commit. Errors roll back and are rethrown; success returns 1.
	 */
	public static int deleteSession(String sessionId) throws Exception {
		IDbHelper db = DbHelper.getDb(true);
		try {
			db.beginTran();
			SqlBuffer sql = SqlBuffer.build();
			sql.delete("P_SESSION_MSG").where("SID", SpUtil.getUserId()).and("SESSIONID", sessionId);
			db.execute(sql.toSql());
			sql.delete("P_SESSION_M").where("SID", SpUtil.getUserId()).and("SESSIONID", sessionId);
			db.execute(sql.toSql());
			sql.delete("P_LATESTSESSION").where("SID", SpUtil.getUserId()).and("SESSIONID", sessionId);
			db.execute(sql.toSql());
			db.commitTran();
			File f = new File(XHDBaseApplication.getMyMsgFilesPath() + sessionId);
			if (f.exists()) {
				Tools.delete(f);
			}
			return 1;
		} catch (Exception e) {
			db.rollbackTran();
			throw e;
		} finally {
			db.close();
		}
	}

	/**
	 * Clears all three chat tables for the current user in one transaction and then deletes the
	 * whole message file folder.
	 */
	public static int clearAllSessions() throws Exception {
		IDbHelper db = DbHelper.getDb(true);
		try {
			db.beginTran();
			SqlBuffer sql = SqlBuffer.build();
			sql.delete("P_SESSION_MSG").where("SID", SpUtil.getUserId());
			db.execute(sql.toSql());
			sql.delete("P_SESSION_M").where("SID", SpUtil.getUserId());
			db.execute(sql.toSql());
			sql.delete("P_LATESTSESSION").where("SID", SpUtil.getUserId());
			db.execute(sql.toSql());
			db.commitTran();
			File f = new File(XHDBaseApplication.getMyMsgFilesPath());
			if (f.exists()) {
				Tools.delete(f);
			}
		} catch (Exception e) {
			db.rollbackTran();
			throw e;
		} finally {
			db.close();
		}
		return 1;
	}

	/**
	 * Returns 0 when the message is missing. When it is the newest and an older one exists, the
	 * session row first takes the older one's label, time, direction and failure state. When it is
	 * the only message, the whole session is deleted after this helper is closed and 2 is
	 * returned; any other case just deletes the row and returns 0.
	 */
	public static int deleteMsg(String sessionId, String qunId, int msgId) throws Exception {
		IDbHelper db = DbHelper.getDb(true);
		boolean delSession = false;
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.select("MSGID").from("P_SESSION_MSG").where("SID", SpUtil.getUserId()).and("SESSIONID", sessionId)
					.and("MSGID", msgId);
			if (db.querySingle(sql.toSql()) == null) {
				return 0;
			}

			sql.select("MSGID,MSGCONTENT,RECTIME,FROMER,STATUS").from("P_SESSION_MSG").where("SID", SpUtil.getUserId())
					.and("SESSIONID", sessionId).and("MSGID<" + msgId).orderBy("MSGID desc");
			CommonVO priorMsg = db.querySingle(sql.toSql());

			sql.select("MSGID").from("P_SESSION_MSG").where("SID", SpUtil.getUserId()).and("SESSIONID", sessionId)
					.and("MSGID>" + msgId);
			CommonVO nextMsg = db.querySingle(sql.toSql());

			if (priorMsg != null && nextMsg == null) {
				MsgContent mc = new MsgContent();
				mc.parse(priorMsg.getString("msgcontent"));
				String msgLabel = mc.getShortMsg();

				if (!"".equals(qunId)) {
					sql.select("MEMBERNAME").from("P_TXL_G_MEMBER").where("SID", SpUtil.getUserId())
							.and("GID", qunId).and("MEMBERID", priorMsg.getString("FROMER"));
					String memberName = db.selectString(sql.toSql());
					if (memberName != null) {
						msgLabel = memberName + ":" + msgLabel;
					}
				}
				if (msgLabel.length() > 50) {
					// Here the label is cut to 50 characters plus "...", so a 60-character label
					// becomes 53 characters.
					msgLabel = msgLabel.substring(0, 50) + "...";
				}

				// DIRECTION is 1 when the prior message was the user's own (FROMER "0"); a prior
				// message with STATUS "1" marks the session as not failed.
				sql.update("P_LATESTSESSION").set("MSGLABEL", msgLabel)
						.andSet("LASTTIME", priorMsg.getString("rectime"))
						.andSet("DIRECTION", "0".equals(priorMsg.getString("FROMER")) ? 1 : 0)
						.andSet("FAILED", "1".equals(priorMsg.getString("STATUS")) ? 0 : 1)
						.where("SID", SpUtil.getUserId()).and("SESSIONID", sessionId);
				db.execute(sql.toSql());

				sql.delete("P_SESSION_MSG").where("SID", SpUtil.getUserId()).and("SESSIONID", sessionId)
						.and("MSGID", msgId);
				db.execute(sql.toSql());
			} else if (priorMsg == null && nextMsg == null) {
				delSession = true;
			} else {
				sql.delete("P_SESSION_MSG").where("SID", SpUtil.getUserId()).and("SESSIONID", sessionId)
						.and("MSGID", msgId);
				db.execute(sql.toSql());
			}
		} finally {
			db.close();
		}
		if (delSession) {
			deleteSession(sessionId);
			return 2;
		} else {
			return 0;
		}
	}

	/**
	 * Classes cached for the current user, newest CLZID first.
	 */
	public static VOList listMyClasses() {
		IDbHelper db = DbHelper.getDb(false);
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.select("CLZID,TITLE,JOINCODE,JOINMODE,STUS").from("P_MYBZRCLASS").where("SID", SpUtil.getUserId())
					.orderBy("CLZID desc");
			return db.query(sql.toSql());
		} finally {
			db.close();
		}
	}

	/**
	 * Adds a 1-based id to each child row in SORTID order.
	 */
	public static VOList prepareClassKQ(String clzId) throws Exception {
		IDbHelper db = DbHelper.getDb(false);
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.select("CHILDID,STUNAME,QJTYPE,BJMX,SFJC").from("P_CLASS_M").where("SID", SpUtil.getUserId())
					.and("CLZID", clzId).orderBy("SORTID desc");
			VOList lst = db.query(sql.toSql());
			for (int i = 0; i < lst.count(); i++) {
				CommonVO vo = lst.get(i);
				vo.setInt("id", i + 1);
			}
			return lst;
		} finally {
			db.close();
		}
	}

	/**
	 * Every child of the class is first reset to QJTYPE 2 with empty BJMX and SFJC 1, then each
	 * entry of kqs overrides its own child. Status 0 entries set QJTYPE 0 without bjinfo or 1 with
	 * it and are also added to the ClassConfirm; other statuses set QJTYPE 2. Only after the
	 * transaction commits is the confirmation sent, with retval 1 success and 2 no permission.
	 */
	public static void confirmKQ(Context context, String clzId, VOList kqs, final AfterInvoker invoker)
			throws Exception {
		IDbHelper db = DbHelper.getDb(true);
		final ClassConfirm ccf = new ClassConfirm(clzId);
		try {
			SqlBuffer sql = SqlBuffer.build();
			db.beginTran();
			sql.update("P_CLASS_M").set("QJTYPE", 2).andSet("BJMX", "").andSet("SFJC", 1).where("SID", SpUtil.getUserId())
					.and("CLZID", clzId);
			db.execute(sql.toSql());

			for (int i = 0; i < kqs.count(); i++) {
				CommonVO kq = kqs.get(i);
				int status = kq.getInt("status");
				String sfjc = kq.getString("sfjc");
				boolean zcjc;
				// Only the exact string "0" means false; null or any other value counts as true.
				if ("0".equals(sfjc)) {
					zcjc = false;
				} else {
					zcjc = true;
				}
				String bjInfo = kq.getString("bjinfo");
				String childId = kq.getString("childid");
				if (status == 0) {
					sql.update("P_CLASS_M").set("QJTYPE", "".equals(bjInfo) ? 0 : 1).andSet("BJMX", bjInfo)
							.andSet("SFJC", zcjc ? 1 : 0).where("SID", SpUtil.getUserId()).and("CLZID", clzId)
							.and("CHILDID", childId);

					if ("".equals(bjInfo)) {
						ccf.addSj(childId, zcjc);
					} else {
						BjEntity bj = new BjEntity();
						bj.parse(bjInfo);
						ccf.add(childId, bj, zcjc);
					}
				} else {
					sql.update("P_CLASS_M").set("QJTYPE", 2).andSet("BJMX", "").andSet("SFJC", zcjc ? 1 : 0)
							.where("SID", SpUtil.getUserId()).and("CLZID", clzId).and("CHILDID", childId);
				}
				db.execute(sql.toSql());
			}
			db.commitTran();
		} catch (Exception e) {
			db.rollbackTran();
			throw e;
		} finally {
			db.close();
		}
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.confirmDayClass(ccf.toJSONObject(), new JxBaseHttpRespInvoker(context) {

			@Override
			protected String getProgressText() {
				return "正在提交考勤信息...";
			}

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1) {
					ToastUtil.showShort(context, "提交成功!");
				} else if (retVal == 2) {
					ToastUtil.showLong(context, "您对当前班级操作权限不够,提交失败!");
				} else {
					ToastUtil.showLong(context, "系统出错啦,提交失败!请稍后再试!");
				}
				if (invoker != null) {
					invoker.notify(retVal, ret);
				}
			}
		});
	}

	public static VOList listMyChildren() throws Exception {
		IDbHelper db = DbHelper.getDb(false);
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.select("CHILDID,CHILDNAME").from("P_MYCHILD").where("SID", SpUtil.getUserId());
			return db.query(sql.toSql());
		} finally {
			db.close();
		}
	}

	/**
	 * Looked up by CHILDID alone, without the user id.
	 */
	public static VOList listChildClasses(String childId) throws Exception {
		IDbHelper db = DbHelper.getDb(false);
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.select("CLZID,SCHID,TITLE").from("P_CHILD_CLASS").where("CHILDID", childId)
					.orderBy("SORTID desc,CLZID desc");
			return db.query(sql.toSql());
		} finally {
			db.close();
		}
	}

	/**
	 * With a join code the class is looked up first and _addChild runs inside that callback;
	 * without one it runs at once. An exception while starting _addChild from the callback shows a
	 * toast.
	 */
	public static void addChild(final Context context, final String childName, final int sex, final String borth,
			final String childId, final String classJoinCode, final AfterInvoker invoker) throws Exception {
		if (!"".equals(classJoinCode)) {
			getClassByJoinCode(context, classJoinCode, new AfterInvoker() {
				@Override
				protected void afterInvoker(int retVal, Object ret) {
					try {
						_addChild(context, childName, sex, borth, childId, classJoinCode, invoker);
					} catch (Exception e) {
						ToastUtil.showLong(context, "加入失败，请稍后再试!");
					}
				}
			});
		} else {
			_addChild(context, childName, sex, borth, childId, classJoinCode, invoker);
		}
	}

	/**
	 * retval 1 stores the child locally. retval 0 stores it only for a new child; for an edit
	 * (non-empty childId) only the toast appears. Codes 5 to 9, whose messages concern joining the
	 * class, also store the child, while codes 2 to 4 store nothing. Every reply is passed to
	 * invoker.
	 */
	protected static void _addChild(final Context context, final String childName, final int sex, final String borth,
			final String childId, final String classJoinCode, final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.addChild(childName, sex, borth, childId, classJoinCode, new JxBaseHttpRespInvoker(context) {
			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1) {
					updateLocalChild(childName, sex, borth, classJoinCode, ret);
					if (!"".equals(childId)) {
						ToastUtil.showShort(context, "孩子资料修改成功!");
					} else {
						ToastUtil.showShort(context, "孩子资料添加成功!");
					}
				} else if (retVal == 0) {
					if (!"".equals(childId)) {
						ToastUtil.showShort(context, "孩子资料修改成功!");
					} else {
						updateLocalChild(childName, sex, borth, classJoinCode, ret);
						ToastUtil.showShort(context, "孩子资料添加成功!");
					}
				} else if (retVal == 2) {
					ToastUtil.showLong(context, "您添加的孩子数过多,无法再添加!");
				} else if (retVal == 3) {
					ToastUtil.showLong(context, "您的账号已经被注销,无法进行操作!");
				} else if (retVal == 4) {
					ToastUtil.showLong(context, "您不是家庭户主,无权进行操作!");
				} else if (retVal == 5) {
					updateLocalChild(childName, sex, borth, classJoinCode, ret);
					ToastUtil.showLong(context, "由于班级中存在同名孩子，无法加入到班级!");
				} else if (retVal == 6) {
					updateLocalChild(childName, sex, borth, classJoinCode, ret);
					ToastUtil.showLong(context, "由于加入码错误，无法加入到班级!");
				} else if (retVal == 7) {
					updateLocalChild(childName, sex, borth, classJoinCode, ret);
					ToastUtil.showLong(context, "班级目前禁止学生加入，请联系班主任!");
				} else if (retVal == 8) {
					updateLocalChild(childName, sex, borth, classJoinCode, ret);
					ToastUtil.showLong(context, "加入班级申请也已经提交给班主任，等待其审核!");
				} else if (retVal == 9) {
					updateLocalChild(childName, sex, borth, classJoinCode, ret);
					ToastUtil.showLong(context, "加入班级申请由于无法找到班主任，加入失败!");
				}
				if (invoker != null) {
					invoker.notify(retVal, ret);
				}
			}
		});
	}

	/**
	 * Two steps: the join code lookup supplies the class details (title, schtitle, xn, skks, n),
	 * then the join request runs. On retval 1 the class is converted with
	 * SchoolClassHelper.toMyClass and linked to the child unless already linked; a local failure
	 * only shows a toast and invoker is still notified. Other codes show a toast and do not notify
	 * invoker.
	 */
	public static void joinClass(final Context context, final String childId, final String joinCode,
			final AfterInvoker invoker) throws Exception {
		getClassByJoinCode(context, joinCode, new AfterInvoker() {
			@Override
			protected void afterInvoker(int retVal, Object ret) {
				JSONObject json = (JSONObject) ret;

				OpenProxyInvoker op = new OpenProxyInvoker();
				try {
				op.joinClass(childId, joinCode, new JxBaseHttpRespInvoker(context) {
					@Override
					protected void success(JSONObject ret, Map<String, String> params) {
						int retVal = ret.getIntValue("retval");
						if (retVal == 1) {
							IDbHelper db = DbHelper.getDb(true);
							try {
								CommonVO classVo = new CommonVO();
								classVo.setString("clztitle", json.getString("title"));
								classVo.setString("schooltitle", json.getString("schtitle"));
								classVo.setString("year", json.getString("xn"));
								classVo.setString("skks", json.getString("skks"));
								classVo.setString("n", json.getString("n"));
								classVo.setString("clzid", ret.getString("clzid"));
								classVo.setString("schid", ret.getString("schid"));
								CommonVO myClass = SchoolClassHelper.toMyClass(context, ToolsEx.MODE_JSB, classVo);

								SqlBuffer sql = SqlBuffer.build();
								sql.select("CHILDID").from("P_CHILD_CLASS").where("CHILDID", childId).and("CLZID",
										classVo.getString("clzid"));
								if (db.selectString(sql.toSql()) == null) {
									sql.insert("P_CHILD_CLASS")
											.fields("CHILDID,CLZID,SCHID,TITLE,MODE,SORTID").value(childId)
											.andValue(myClass.getString("clzid")).andValue(myClass.getString("schid"))
											.andValue(myClass.getString("title")).andValue(myClass.getString("mode"))
											.andValue(0);
									db.execute(sql.toSql());
								}
							} catch (Exception e) {
								ToastUtil.showLong(context, "加入班级班牌失败，请稍后再试!");
							} finally {
								db.close();
							}

							ToastUtil.showShort(context, "成功加入!");
							if (invoker != null) {
								invoker.notify(retVal, ret);
							}
						} else if (retVal == 4) {
							ToastUtil.showLong(context, "您不是户主，无权加入班级！");
						} else if (retVal == 3) {
							ToastUtil.showLong(context, "您的账号已经被注销，无法加入班级！");
						} else if (retVal == 0) {
							ToastUtil.showLong(context, "孩子信息有误，无法加入班级！");
						} else if (retVal == 2) {
							ToastUtil.showLong(context, "加入码错误，无法加入班级！");
						} else if (retVal == 6) {
							ToastUtil.showLong(context, "班级不存在或者被停用，无法加入班级！");
						} else if (retVal == 7) {
							ToastUtil.showLong(context, "由于已经存在同名孩子，无法加入班级！");
						} else if (retVal == 9) {
							ToastUtil.showLong(context, "班级停止学生加入，请联系班主任！");
						} else if (retVal == 10) {
							ToastUtil.showLong(context, "孩子已经在同一学年相同学段的班级加入，不能再加入新班级！");
						} else if (retVal == 11) {
							ToastUtil.showLong(context, "您的申请信息已发给对方，请通知对方通过客户端进行确认！");
						}
					}
				});
				} catch (Exception e) {
					Log.d(TAG, String.valueOf(e.getMessage()));
				}
			}
		});
	}

	/**
	 * retval 1 removes the local link between the child and the class; every retval is then passed
	 * to invoker.
	 */
	public static void outClass(Context context, final String childId, final String clzId, final AfterInvoker invoker)
			throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.outClass(childId, clzId, new JxBaseHttpRespInvoker(context) {
			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1) {

					IDbHelper db = DbHelper.getDb(true);
					try {
						SqlBuffer sql = SqlBuffer.build();
						sql.delete("P_CHILD_CLASS").where("CHILDID", childId).and("CLZID", clzId);
						db.execute(sql.toSql());
					} finally {
						db.close();
					}

					ToastUtil.showShort(context, "成功退出！");
				} else if (retVal == 2) {
					ToastUtil.showLong(context, "您不是户主,无法退出班级！");
				}
				if (invoker != null) {
					invoker.notify(retVal, ret);
				}
			}
		});
	}

	/**
	 * Only retval 1 renames the cached child and notifies invoker.
	 */
	public static void changeChildName(Context context, final String childId, final String newName,
			final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.changeChildName(childId, newName, new JxBaseHttpRespInvoker(context) {
			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1) {
					IDbHelper db = DbHelper.getDb(true);
					try {
						SqlBuffer sql = SqlBuffer.build();
						sql.update("P_MYCHILD").set("CHILDNAME", newName).where("SID", SpUtil.getUserId()).and("CHILDID",
								childId);
						db.execute(sql.toSql());
					} finally {
						db.close();
					}

					ToastUtil.showShort(context, "孩子姓名修改成功");
					if (invoker != null) {
						invoker.notify(retVal, ret);
					}
				} else if (retVal == 0) {
					ToastUtil.showLong(context, "孩子信息有误或者您不是户主,无法修改孩子姓名");
				}
			}
		});
	}

	/**
	 * retval 1 deletes the child and all its class links locally; only then is invoker notified.
	 */
	public static void removeChild(Context context, final String childId, final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.removeChild(childId, new JxBaseHttpRespInvoker(context) {
			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1) {
					IDbHelper db = DbHelper.getDb(true);
					try {
						SqlBuffer sql = SqlBuffer.build();
						sql.delete("P_MYCHILD").where("SID", SpUtil.getUserId()).and("CHILDID", childId);
						db.execute(sql.toSql());

						sql.delete("P_CHILD_CLASS").where("CHILDID", childId);
						db.execute(sql.toSql());
					} finally {
						db.close();
					}

					ToastUtil.showShort(context, "孩子资料删除成功!");
					if (invoker != null) {
						invoker.notify(retVal, ret);
					}
				} else if (retVal == 0) {
					ToastUtil.showLong(context, "孩子信息有误,无法删除孩子资料!");
				} else if (retVal == 2) {
					ToastUtil.showLong(context, "您不是户主,无法删除孩子资料!");
				}
			}

		});
	}

	/**
	 * The new p2s value is stored locally only on retval 1.
	 */
	public static void setP2S(Context context, final int p2s, final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.setP2S(p2s, new JxBaseHttpRespInvoker(context) {

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				if (invoker != null) {
					if (ret.getIntValue("retval") == 1) {
						SpUtil.setP2S("" + p2s);
						ToastUtil.showLong(context, "设置成功!");
					}
					invoker.notify(ret.getIntValue("retval"), ret);
				}
			}

		});
	}

	/**
	 * Other parents are stored as ";"-separated entries ending in ":" + phone; removing 222 from
	 * "A:111;B:222" leaves "A:111". Any reply other than 1 is shown as lacking permission.
	 */
	public static void deleteParent(Context context, final String phone, final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.deleteParent(phone, new JxBaseHttpRespInvoker(context) {

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				if (invoker != null) {
					if (ret.getIntValue("retval") == 1) {
						String[] aryOps = SpUtil.getOtherParents().split(";");
						StringBuffer buf = new StringBuffer();
						for (int i = 0; i < aryOps.length; i++) {
							String op = aryOps[i];
							if (!op.endsWith(":" + phone)) {
								if (buf.length() > 0) {
									buf.append(";");
								}
								buf.append(op);
							}
						}
						SpUtil.setOtherParents(buf.toString());

						ToastUtil.showShort(context, "成功删除!");
					} else {
						ToastUtil.showLong(context, "您当前不是户主，无权删除!");
					}
					invoker.notify(ret.getIntValue("retval"), ret);
				}
			}

		});
	}

	/**
	 * On success the matching entry gets the "-户主" marker, the stored hz phone becomes phone and
	 * the current user's hz flag is cleared: "B:222" with phone 222 becomes "B-户主:222".
	 */
	public static void changeHz(Context context, final String phone, final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.changeHz(phone, new JxBaseHttpRespInvoker(context) {

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				if (invoker != null) {
					int retVal = ret.getIntValue("retval");
					if (retVal == 1) {
						String[] aryOps = SpUtil.getOtherParents().split(";");
						StringBuffer buf = new StringBuffer();
						for (int i = 0; i < aryOps.length; i++) {
							String op = aryOps[i];
							if (op.endsWith(":" + phone)) {
								// ch is the entry without ":" + phone; "B:222" minus 4 characters
								// is "B".
								String ch = op.substring(0, op.length() - phone.length() - 1);
								op = ch + "-户主:" + phone;
							}
							if (buf.length() > 0) {
								buf.append(";");
							}
							buf.append(op);
						}
						SpUtil.setOtherParents(buf.toString());
						SpUtil.setHzPhone(SpUtil.getUserId(), phone);
						SpUtil.setHz(SpUtil.getUserId(), false);

						ToastUtil.showShort(context, "设置成功!");
					} else if (retVal == 2) {
						ToastUtil.showLong(context, "号码" + phone + "对应的账号不存在，无法设置!");
					} else {
						ToastUtil.showLong(context, "您当前不是户主，无权设置!");
					}
					invoker.notify(ret.getIntValue("retval"), ret);
				}
			}
		});
	}

	/**
	 * Every retval is passed on; 0 also shows a failure toast.
	 */
	public static void getXkm(Context context, final AfterInvoker invoker) throws Exception {

		OpenProxyInvoker op = new OpenProxyInvoker();
		op.getXKM(new JxBaseHttpRespInvoker(context) {

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				if (invoker != null) {
					int retVal = ret.getIntValue("retval");
					if (retVal == 0) {
						ToastUtil.showLong(context, "获取失败,请稍后再试!");
					}
					invoker.notify(ret.getIntValue("retval"), ret);
				}
			}

		});
	}

	/**
	 * retval 1 also updates JOINMODE in the cached class; 0 means no such class and any other
	 * value no permission.
	 */
	public static void setClassJoinMode(Context context, final String clzId, final int joinMode,
			final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.setClassJoinMode(clzId, joinMode, new JxBaseHttpRespInvoker(context) {

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				if (invoker != null) {
					int retVal = ret.getIntValue("retval");
					if (retVal == 1) {

						IDbHelper db = DbHelper.getDb(true);
						try {
							SqlBuffer sql = SqlBuffer.build();
							sql.update("P_MYBZRCLASS").set("JOINMODE", joinMode).where("SID", SpUtil.getUserId())
									.and("CLZID", clzId);
							db.execute(sql.toSql());
						} finally {
							db.close();
						}

						ToastUtil.showShort(context, "设置成功!");
					} else if (retVal == 0) {
						ToastUtil.showLong(context, "班级不存在!");
					} else {
						ToastUtil.showLong(context, "您不是班主任，无法设置!");
					}
					invoker.notify(ret.getIntValue("retval"), ret);
				}
			}

		});
	}

	/**
	 * retval 0 means a bad join code and shows a toast, but every reply, including 0, is passed to
	 * invoker, so callers continue either way.
	 */
	public static void getClassByJoinCode(Context context, final String classJoinCode, final AfterInvoker invoker)
			throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.getClassByJoinCode(classJoinCode, new JxBaseHttpRespInvoker(context) {

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				if (invoker != null) {
					int retVal = ret.getIntValue("retval");
					if (retVal == 0) {
						ToastUtil.showLong(context, "加入码错误!");
					}
					invoker.notify(ret.getIntValue("retval"), ret);
				}
			}

		});
	}

	/**
	 * Same flow as setClassJoinMode, updating STUS instead.
	 */
	public static void setClassStudents(Context context, final String clzId, final int students,
			final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.setClassStudents(clzId, students, new JxBaseHttpRespInvoker(context) {

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				if (invoker != null) {
					int retVal = ret.getIntValue("retval");
					if (retVal == 1) {

						IDbHelper db = DbHelper.getDb(true);
						try {
							SqlBuffer sql = SqlBuffer.build();
							sql.update("P_MYBZRCLASS").set("STUS", students).where("SID", SpUtil.getUserId()).and(
									"CLZID", clzId);
							db.execute(sql.toSql());
						} finally {
							db.close();
						}

						ToastUtil.showShort(context, "设置成功!");
					} else if (retVal == 0) {
						ToastUtil.showLong(context, "班级不存在!");
					} else {
						ToastUtil.showLong(context, "您不是班主任，无法设置!");
					}
					invoker.notify(ret.getIntValue("retval"), ret);
				}
			}

		});
	}

	/**
	 * The stored user name changes only on retval 1.
	 */
	public static void changeUserName(final String userName, Context context, final AfterInvoker invoker)
			throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.changeUserName(userName, new JxBaseHttpRespInvoker(context) {

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				if (invoker != null) {
					int retVal = ret.getIntValue("retval");
					if (retVal == 1) {
						SpUtil.setUserName(userName);
						ToastUtil.showShort(context, "修改成功!");
					} else if (retVal == 0) {
						ToastUtil.showLong(context, "无法修改!");
					}
					invoker.notify(ret.getIntValue("retval"), ret);
				}
			}

		});
	}

	/**
	 * Reads the mute state for chatId: retval 1 stores the "silent" ring and 0 stores "xiaoji"
	 * before invoker is notified.
	 */
	public static void checkMsgSoundClosed(String chatId, Context context, final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.checkMsgSoundClosed(chatId, new JxBaseHttpRespInvoker(context) {
			@Override
			protected String getProgressText() {
				return "";
			}

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				if (invoker != null) {
					int retVal = ret.getIntValue("retval");
					if (retVal == 1) {
						SpUtil.setPushRing("silent");
					} else if (retVal == 0) {
						SpUtil.setPushRing("xiaoji");
					}
					invoker.notify(retVal, ret);
				}
			}
		});
	}

	/**
	 * Closing maps to the "silent" ring and opening to an empty ring string for that chat.
	 */
	public static void setMsgSound(String chatId, boolean closeIt, Context context, AfterInvoker invoker)
			throws Exception {
		setSysMsgSound(chatId, closeIt ? "silent" : "", context, invoker);
	}

	/**
	 * Chat id "0" is the app-wide setting; only that id also stores the ring in SpUtil.
	 */
	public static void setSysMsgSound(String ring, Context context, AfterInvoker invoker) throws Exception {
		setSysMsgSound("0", ring, context, invoker);
	}

	/**
	 * closeIt is derived from the ring name, so any ring other than "silent" asks the server to
	 * turn sound on. For chat "0" and a non-silent ring a test notification is shown and then
	 * cleared. Failures show a toast and do not notify invoker.
	 */
	private static void setSysMsgSound(String chatId, final String ring, final Context context,
			final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		final boolean closeIt = "silent".equals(ring);
		op.setMsgSound(chatId, closeIt, new JxBaseHttpRespInvoker(context) {
			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				if (invoker != null) {
					int retVal = ret.getIntValue("retval");
					if (retVal == 1) {
						if ("0".equals(chatId)) {
							SpUtil.setPushRing(ring);
							if (!"silent".equals(ring)) {
								Tools.showNotifycation(context, "", "提示音设置成功", true);
								Tools.clearNotifications(context);
							}
						}
						ToastUtil.showShort(context, "设置成功!");
						invoker.notify(ret.getIntValue("retval"), ret);
					} else {
						ToastUtil.showShort(context, "设置失败，请稍后再试!");
					}
				}
			}
		});
	}

	/**
	 * Reads the newest 10 local records and clears the new-record flag. With records present
	 * invoker gets them at once; with none, one page is downloaded, the local read is repeated
	 * when that succeeded, and invoker gets 1 with the resulting list, possibly empty.
	 */
	public static void initRecords(Context context, final Handler fileDownHandler, final AfterInvoker invoker)
			throws Exception {

		VOList lst = _initRecords(fileDownHandler);

		SpUtil.setNewRec(SpUtil.getUserId(), false);

		if (lst.count() == 0) {
			downLoadRecords(context, new AfterInvoker() {

				@Override
				protected void afterInvoker(int retVal, Object ret) {
					VOList lst = null;
					if (retVal == 1) {
						lst = _initRecords(fileDownHandler);
					}
					if (lst == null) {
						lst = new VOList();
					}
					if (invoker != null) {
						invoker.notify(1, lst);
					}
				}
			});
		} else {
			if (invoker != null) {
				invoker.notify(1, lst);
			}
		}
	}

	/**
	 * Newest 10 records by RECTIME, annotated by listRecords.
	 */
	protected static VOList _initRecords(Handler fileDownHandler) {
		IDbHelper db = DbHelper.getDb(false);
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.select("RECID,RECCONTENT,RECTIME,RECORDER,STATUS").from("P_RECORD").where("SID", SpUtil.getUserId())
					.orderBy("RECTIME desc");
			VOList lst = db.query(sql.toSql(), 10);
			listRecords(lst, fileDownHandler, sql, false);
			return lst;
		} finally {
			db.close();
		}
	}

	/**
	 * A stored id below 0 means every page was fetched, so invoker gets 99 without a request.
	 * Otherwise one page after lastRecId is stored in a transaction and the stored id moves to the
	 * page's last stored id, e.g. from 0 to 7 for ids 5, 6 and 7. When hasmores is not "1" the id
	 * becomes -1 so later calls stop asking. A database error rolls back and reports 0.
	 */
	public static void downLoadRecords(Context context, final AfterInvoker invoker) throws Exception {
		final OpenProxyInvoker op = new OpenProxyInvoker();
		final long lastRecId = SpUtil.getLastRecId();
		if (lastRecId >= 0) {
			op.listRecords("" + lastRecId, new JxBaseHttpRespInvoker(context) {

				@Override
				protected String getProgressText() {
					return "下载中...";
				}

				@Override
				protected void success(JSONObject ret, Map<String, String> params) {
					if (invoker != null) {
						int retVal = ret.getIntValue("retval");
						if (retVal == 1) {
							JSONArray records = ret.getJSONArray("records");
							if (records.size() > 0) {
								String sid = SpUtil.getUserId();
								SqlBuffer sql = SqlBuffer.build();
								IDbHelper db = DbHelper.getDb(true);
								try {
									db.beginTran();
									long newLastRecId = lastRecId;
									for (int i = 0; i < records.size(); i++) {
										JSONObject rec = records.getJSONObject(i);
										long id = rec.getLongValue("id");
										// Only ids above the starting point are stored, and the
										// stored id advances once the page is committed, so a
										// repeated page does not duplicate records.
										if (id > lastRecId) {
											sql.insert("P_RECORD").fields("SID,RECCONTENT,RECTIME,RECORDER")
													.value(sid).andValue(rec.getString("c"))
													.andValue(rec.getString("rt")).andValue(rec.getString("rr"));
											db.execute(sql.toSql());
											newLastRecId = id;
										}
									}
									db.commitTran();
									SpUtil.setLastRecId(newLastRecId);

									if (!"1".equals(ret.getString("hasmores"))) {
										SpUtil.setLastRecId(-1);
									}
								} catch (Exception e) {
									db.rollbackTran();
									retVal = 0;
								} finally {
									db.close();
								}
							}
						}
						if (invoker != null) {
							invoker.afterInvoker(retVal, ret);
						}
					}
				}
			});
		} else {
			if (invoker != null) {
				invoker.afterInvoker(99, "");
			}
		}
	}

	/**
	 * Loads up to 10 records no newer than priorRecId by RECTIME; records sharing that exact time
	 * are included except priorRecId itself. A missing priorRecId gives an empty list. Quotes in
	 * the time are doubled before it goes into the SQL text.
	 */
	public static void loadMoreRecords(Context context, int priorRecId, Handler fileDownHandler, AfterInvoker invoker)
			throws Exception {
		VOList lst = null;
		IDbHelper db = DbHelper.getDb(false);
		try {
			SqlBuffer sql = SqlBuffer.build();

			sql.select("RECTIME").from("P_RECORD").where("SID", SpUtil.getUserId()).and("RECID", priorRecId);
			String recTime = db.selectString(sql.toSql());

			if (recTime != null) {
				sql.select("RECID,RECCONTENT,RECTIME,RECORDER,STATUS").from("P_RECORD").where("SID", SpUtil.getUserId())
						.and("RECTIME<='" + recTime.replace("'", "''") + "'").and("RECID!=" + priorRecId).orderBy("RECTIME desc");
				lst = db.query(sql.toSql(), 10);
				listRecords(lst, fileDownHandler, sql, true);
			}
		} finally {
			db.close();
		}
		if (lst == null) {
			lst = new VOList();
		}
		if (invoker != null) {
			invoker.notify(1, lst);
		}
	}

	/**
	 * Writes time_label only on the first row of each month: rows from June, June and May label
	 * the first and third. With moreRecords the first row only seeds the previous month and is
	 * then removed from the list.
	 */
	protected static void handleTime4Rec(VOList lst, boolean moreRecords) {
		if (lst.count() > 0) {
			int curYear = Calendar.getInstance().get(Calendar.YEAR);
			String priorMonth = "";
			if (moreRecords) {
				CommonVO first = lst.get(0);
				priorMonth = calMonthStr(curYear, first);
				lst.delete(0);
			}
			for (int i = 0; i < lst.count(); i++) {
				CommonVO vo = lst.get(i);
				String monthStr = calMonthStr(curYear, vo);

				if (!monthStr.equals(priorMonth)) {
					priorMonth = monthStr;
					vo.setString("time_label", monthStr);
				}
			}

		}
	}

	/**
	 * The year is dropped for the current year, giving "M月", and kept as "Y年M月" otherwise.
	 */
	protected static String calMonthStr(int curYear, CommonVO first) {
		Calendar cal = DateTimeUtil.toCalendar(first.getString("rectime"), 3);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		String monthStr = "" + year + "年" + month + "月";
		if (curYear == year) {
			monthStr = month + "月";
		}
		return monthStr;
	}

	/**
	 * Adds rectime1 through handleTime4VO, plus type and text. For file types the comma list of
	 * ids expands to local paths in url0, url1 and so on, with matching shareurl0, shareurl1 when
	 * a file server URL is stored, and urls holds the count. One MsgContent is reused by parsing
	 * each row in turn.
	 */
	protected static VOList listRecords(VOList lst, Handler fileDownHandler, SqlBuffer sql, boolean moreRecords) {

		MsgContent mc = new MsgContent();
		Calendar today = Calendar.getInstance();
		int curYear = today.get(Calendar.YEAR);
		int curMonth = today.get(Calendar.MONTH) + 1;
		int curDay = today.get(Calendar.DAY_OF_MONTH);
		int wd = today.get(Calendar.DAY_OF_WEEK);

		String fileServer = SpUtil.getFileDownLoadUrl();
		for (int i = 0; i < lst.count(); i++) {
			CommonVO vo = lst.get(i);

			handleTime4VO(vo, "rectime", curYear, curMonth, curDay, wd);
			String msgId = vo.getString("RECID");
			mc.parse(vo.getString("RECCONTENT"));

			String mt = mc.getMsgType();
			if ("i".equals(mt) || "v".equals(mt) || "a".equals(mt)) {
				String[] downFiles = downRecordFiles(msgId, mc, fileDownHandler);
				String[] ids = mc.getText().split(",");
				for (int j = 0; j < downFiles.length; j++) {
					vo.setString("url" + j, downFiles[j]);
					if (!"".equals(fileServer)) {
						vo.setString("shareurl" + j, fileServer + ids[j]);
					}
				}
				vo.setInt("urls", ids.length);
			}
			vo.setString("text", mc.getText());
			vo.setString("type", mt);
		}
		return lst;
	}

	/**
	 * Local names replace "/" with "_", so id "x/ab.jpg" is cached as "x_ab.jpg" in the record
	 * folder; missing files are fetched using the original id.
	 */
	public static String[] downRecordFiles(String recId, MsgContent mc, Handler fileDownHandler) {
		String[] ids = mc.getText().split(",");
		String[] downFiles = new String[ids.length];
		for (int j = 0; j < ids.length; j++) {
			String perId = ids[j].replaceAll("/", "_");
			String cacheFileName = perId;
			String cacheFilePath = XHDBaseApplication.getMyRecFilesPath();
			File f = new File(cacheFilePath + cacheFileName);
			if (!f.exists()) {
				downLoadFile(recId, ids[j], cacheFilePath, cacheFileName, fileDownHandler);
			}
			downFiles[j] = cacheFilePath + cacheFileName;
		}
		return downFiles;
	}

	/**
	 * Only retval 1 notifies invoker; codes 0 and 2 to 5 show a matching toast.
	 */
	public static void addOtherParent(Context context, final String parentPhone, int p2s, String xkm,
			final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.addOtherParent(parentPhone, p2s, xkm, new JxBaseHttpRespInvoker(context) {

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1) {
					ToastUtil.showShort(context, "添加成功");
					if (invoker != null) {
						invoker.notify(1, ret);
					}
				} else if (retVal == 0) {
					ToastUtil.showLong(context, "家长号码未注册,请先让其下载客户端并注册!");
				} else if (retVal == 2) {
					ToastUtil.showLong(context, "许可码不正确!");
				} else if (retVal == 3) {
					ToastUtil.showLong(context, "系统错误，请稍后处理!");
				} else if (retVal == 4) {
					ToastUtil.showLong(context, "您不是户主，无权添加其他家长!");
				} else if (retVal == 5) {
					ToastUtil.showLong(context, "申请信息已发给对方，请通知对方通过客户端进行确认!");
				}
			}

		});
	}

	/**
	 * An invalid number only shows a toast. The stored phone changes only on retval 1; every reply
	 * is passed to invoker.
	 */
	public static void changePhone(final Context context, final String newPhone, String yzm,
			final AfterInvoker invoker) throws Exception {
		if (!Tools.isMobile(newPhone)) {
			ToastUtil.showLong(context, "提供的手机号码不正确!");
		} else {
			OpenProxyInvoker op = new OpenProxyInvoker();
			op.changePhone(newPhone, yzm, new JxBaseHttpRespInvoker(context) {
				@Override
				protected void success(JSONObject ret, Map<String, String> params) {
					int retVal = ret.getIntValue("retval");
					if (retVal == 1) {
						SpUtil.setPhone(newPhone);
						ToastUtil.showShort(context, "换号成功!");
					} else if (retVal == 2) {
						ToastUtil.showLong(context, "提供的验证码无效!");
					} else if (retVal == 3) {
						ToastUtil.showLong(context, "提供的号码已经注册!");
					}
					if (invoker != null) {
						invoker.notify(retVal, ret);
					}
				}

			});
		}
	}

	/**
	 * Only retval 1 notifies invoker; 0, 2, 3 and 4 show why the card could not be bound.
	 */
	public static void addJsCard(Context context, String childId, String cardId, String clzId, String ckr,
			final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.bindChildCard(childId, cardId, clzId, ckr, new JxBaseHttpRespInvoker(context) {
			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1) {
					ToastUtil.showShort(context, "添加成功!");
					if (invoker != null) {
						invoker.notify(1, ret);
					}
				} else if (retVal == 2) {
					ToastUtil.showLong(context, "该门禁卡正在使用,无法再次绑定!");
				} else if (retVal == 0) {
					ToastUtil.showLong(context, "非法门禁卡,无法绑定!");
				} else if (retVal == 3) {
					ToastUtil.showLong(context, "您提供的孩子信息不正确,无法绑定!");
				} else if (retVal == 4) {
					ToastUtil.showLong(context, "孩子不在该学校,无法绑定!");
				}
			}
		});
	}

	/**
	 * Only retval 1 notifies invoker; 2 means the card does not belong to the user's child.
	 */
	public static void deleteChildCard(Context context, String childId, String cardId, final AfterInvoker invoker)
			throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.deleteChildCard(childId, cardId, new JxBaseHttpRespInvoker(context) {
			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1) {
					ToastUtil.showShort(context, "挂失成功!");
					if (invoker != null) {
						invoker.notify(1, ret);
					}
				} else if (retVal == 2) {
					ToastUtil.showLong(context, "不是您孩子的门禁卡，无法挂失!");
				}
			}
		});
	}

	/**
	 * Passes the reply's cards string on retval 1; otherwise invoker hears nothing.
	 */
	public static void listJsCards(Context context, String childId, String schId, final AfterInvoker invoker)
			throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.listJsCards(childId, schId, new JxBaseHttpRespInvoker(context) {
			@Override
			protected String getProgressText() {
				return "读取已设置卡...";
			}

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1) {
					if (invoker != null) {
						invoker.notify(1, ret.getString("cards"));
					}
				}
			}
		});
	}

	/**
	 * Passes the reply's xcs string on retval 1; otherwise invoker hears nothing.
	 */
	public static void listNewestClassXCES(Context context, String clzId, final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.listNewestClassXCES(clzId, new JxBaseHttpRespInvoker(context) {
			@Override
			protected String getProgressText() {
				return "读取最近相册列表...";
			}

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1) {
					if (invoker != null) {
						invoker.notify(1, ret.getString("xcs"));
					}
				}
			}
		});
	}

	/**
	 * Maps retval 1 to the new xcid, 0 to a permission error and anything else to -1; a request
	 * failure also gives -1.
	 */
	public static void pubClassXC(Context context, String xcDesc, final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.pubClassXC(xcDesc, new JxBaseHttpRespInvoker(context) {
			@Override
			protected String getProgressText() {
				return "正在发布...";
			}

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1) {
					if (invoker != null) {
						invoker.notify(1, ret.getString("xcid"));
					}
				} else if (retVal == 0) {
					ToastUtil.showLong(context, "您当前无权对该班级发布相册!");
					if (invoker != null) {
						invoker.notify(0, ret);
					}
				} else {
					ToastUtil.showLong(context, "发布失败，请稍后再试!");
					if (invoker != null) {
						invoker.notify(-1, ret);
					}
				}
			}

			@Override
			protected void fail(HttpInvokeContext httpContext) {
				ToastUtil.showLong(context, "发布失败，请稍后再试!");
				if (invoker != null) {
					invoker.notify(-1, "");
				}
			}
		});
	}

	/**
	 * Records a message after a successful publish (see sendDC and publishTw) in the local chat
	 * tables: the session is created or updated with FAILED 0 and rebuilt members, and the message
	 * is stored with STATUS 0. Unlike insertSendMsg, errors are rolled back and not rethrown.
	 */
	protected static void insertSendedMsg(String[] receivers, String[] receiverNames, String shortMsg, MsgContent mc)
			throws Exception {
		String sessionId = calSessionId(receivers);

		String sessionTitle = "";
		int i = 0;
		for (i = 0; i < receiverNames.length; i++) {
			if (!"".equals(sessionTitle)) {
				sessionTitle += ",";
			}
			sessionTitle += receiverNames[i];
			if (sessionTitle.length() > 20) {
				break;
			}
		}
		if (sessionTitle.length() > 20) {
			sessionTitle = sessionTitle.substring(0, 20);
		}

		IDbHelper db = DbHelper.getDb(true);
		try {
			String curSid = SpUtil.getUserId();
			SqlBuffer sql = SqlBuffer.build();

			String qunId = "";
			if (receivers.length == 1) {
				sql.select("GROUPID").from("P_TXL_GROUP").where("SID", curSid).and("GROUPID", receivers[0])
						.and("ISTEMP", 0);
				String gid = db.selectString(sql.toSql());
				if (gid != null) {
					qunId = gid;
				}
			}

			db.beginTran();
			String msgLabel = shortMsg;
			if (msgLabel.length() > 50) {
				msgLabel = msgLabel.substring(0, 50);
			}

			sql.select("SID").from("P_LATESTSESSION").where("SID", curSid).and("SESSIONID", sessionId);
			if (db.selectString(sql.toSql()) == null) {
				sql.insert("P_LATESTSESSION")
						.fields("SID,SESSIONID,TITLE,MSGLABEL,LASTTIME,UNREADS,DIRECTION,QUNID,FAILED").value(curSid)
						.andValue(sessionId).andValue(sessionTitle).andValue(msgLabel)
						.andValue(DateTimeUtil.getFullTime()).andValue(0).andValue(1).andValue(qunId).andValue(0);
				db.execute(sql.toSql());
			} else {
				sql.update("P_LATESTSESSION").set("TITLE", sessionTitle).andSet("MSGLABEL", msgLabel)
						.andSet("LASTTIME", DateTimeUtil.getFullTime()).andSet("DIRECTION", 1).andSet("QUNID", qunId)
						.andSet("FAILED", 0).where("SID", curSid).and("SESSIONID", sessionId);
				db.execute(sql.toSql());

				sql.delete("P_SESSION_M").where("SID", curSid).and("SESSIONID", sessionId);
				db.execute(sql.toSql());
			}

			for (i = 0; i < receivers.length; i++) {
				sql.select("SID").from("P_SESSION_M").where("SID", curSid).and("SESSIONID", sessionId)
						.and("MEMBERID", receivers[i]);
				if (db.selectString(sql.toSql()) == null) {
					sql.insert("P_SESSION_M").fields("SID,SESSIONID,MEMBERID,MEMBERNAME").value(curSid)
							.andValue(sessionId).andValue(receivers[i]).andValue(receiverNames[i]);
					db.execute(sql.toSql());
				}
			}

			sql.insert("P_SESSION_MSG").fields("SID,SESSIONID,MSGCONTENT,RECTIME,FROMER,STATUS,QKEY").value(curSid)
					.andValue(sessionId).andValue(mc.toJSONObject().toJSONString()).andValue(DateTimeUtil.getFullTime())
					.andValue("0").andValue(0).andValue(mc.getShortMsg());
			db.execute(sql.toSql());

			db.commitTran();
		} catch (Exception e) {
			db.rollbackTran();
		} finally {
			db.close();
		}
	}

	/**
	 * On retval 1 the published item is added to the local chat with receivers as a news message
	 * labelled with a prefix and its title; local storage errors are ignored and invoker still
	 * gets the result.
	 */
	public static void sendDC(Context context, String dcJson, final String[] receivers, final String[] receiverNames,
			final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.sendDC(dcJson, new JxBaseHttpRespInvoker(context) {
			@Override
			protected String getProgressText() {
				return "发布中...";
			}

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1) {
					JSONObject result = ret.getJSONObject("result");
					MsgContent mc = new MsgContent();
					mc.addNew(result.getString("title"), result.getString("faceimage"), result.getString("url"));
					try {
						insertSendedMsg(receivers, receiverNames, "[我发的小调查]" + result.getString("title"), mc);
					} catch (Exception e) {
					}

					if (invoker != null) {
						invoker.notify(1, result);
					}
				} else {
					ToastUtil.showLong(context, "发布失败，请稍后再试!");
				}
			}
		});
	}

	/**
	 * Same as sendDC, except that a null receivers skips the local chat entry.
	 */
	public static void publishTw(Context context, String twJson, final String[] receivers, final String[] receiverNames,
			final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.publishTW(twJson, new JxBaseHttpRespInvoker(context) {
			@Override
			protected String getProgressText() {
				return "发布中...";
			}

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1) {
					JSONObject result = ret.getJSONObject("result");
					if (receivers != null) {
						MsgContent mc = new MsgContent();
						mc.addNew(result.getString("title"), result.getString("faceimage"), result.getString("url"));
						try {
							insertSendedMsg(receivers, receiverNames, "[我发的图文消息]" + result.getString("title"), mc);
						} catch (Exception e) {
						}
					}

					if (invoker != null) {
						invoker.notify(1, result);
					}
				} else {
					ToastUtil.showLong(context, "发布失败，请稍后再试!");
				}
			}
		});
	}

	/**
	 * Returns true and starts the login confirmation only for login QR codes; any other code
	 * returns false for the caller to handle.
	 */
	public static boolean viewQrCode(Context context, String qrStr) throws Exception {
		if (isLoginQrCode(qrStr)) {
			qrLogin(context, qrStr);
			return true;
		}
		return false;
	}

	private static boolean isLoginQrCode(String qrStr) {
		if (qrStr != null) {
			// indexOf > 0 requires something before the marker, such as a host, so a string
			// starting with the marker is not accepted.
			if (qrStr.indexOf("/qrproxy?cmd=qrlogin,") > 0) {
				return true;
			}
		}
		return false;
	}

	private static void qrLogin(final Context context, final String qrStr) throws Exception {
		if (qrStr != null) {
			final int idx = qrStr.indexOf("/qrproxy?cmd=qrlogin,");
			if (idx > 0) {
				final NiftyDialogBuilder dialog = NiftyDialogBuilder.getInstance(context);
				dialog.setTitle("登录");
				dialog.setMessage("确认是否要登录？");
				dialog.setPositiveButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				// The button labelled "登录" is wired through setNegativeButton and performs the
				// login; "取消" only dismisses the dialog.
				dialog.setNegativeButton("登录", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 21 is the length of "/qrproxy?cmd=qrlogin,", so confirmStr is everything
						// after the marker.
						String confirmStr = qrStr.substring(idx + 21);
						try {
							OpenProxyInvoker op = new OpenProxyInvoker();
							op.doQrLogin(confirmStr, new JxBaseHttpRespInvoker(context) {

								@Override
								protected void success(JSONObject ret, Map<String, String> params) {
									int retVal = ret.getIntValue("retval");
									if (retVal == 1) {
										ToastUtil.showShort(context, "登录成功！");
									}
								}
							});
						} catch (Exception e) {
						}
						dialog.dismiss();
					}

				});
				dialog.show();
			}
		}
	}

	protected static void uploadFile(Context context, String fileName, AfterInvoker invoker) throws Exception {
		uploadFile(context, fileName, invoker, false);
	}

	/**
	 * Image files are compressed first and the compressed path is uploaded. retval 1 gives invoker
	 * the server's fid; any other reply, failure or network failure gives 0 with null. quiet hides
	 * the progress text and the failure toasts.
	 */
	public static void uploadFile(final Context context, String fileName, final AfterInvoker invoker, final boolean quiet)
			throws Exception {
		String tmpImageFile = fileName;
		if (Tools.isImageFile(fileName)) {
			tmpImageFile = Tools.compressImage4Chat(fileName);
		}
		final String newFileName = tmpImageFile;
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.upload(newFileName, new JxBaseHttpRespInvoker(context) {

			@Override
			protected String getProgressText() {
				return quiet ? "" : "正在发送";
			}

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1) {
					String fid = ret.getString("fid");
					if (invoker != null) {
						invoker.notify(retVal, fid);
					}
				} else {
					if (invoker != null) {
						invoker.notify(0, null);
					}
					if (!quiet) {
						ToastUtil.showLong(context, "发送失败!");
					}
				}
			}

			@Override
			protected void fail(HttpInvokeContext httpContext) {
				if (invoker != null) {
					invoker.notify(0, null);
				}
				if (!quiet) {
					ToastUtil.showLong(context, "发送失败!");
				}
			}

			@Override
			protected void netFail(HttpInvokeContext httpContext) {
				if (invoker != null) {
					invoker.notify(0, null);
				}
				if (!quiet) {
					ToastUtil.showLong(context, "发送失败!");
				}
			}
		});
	}

	/**
	 * Reads the cached phone book at filesDir/dhbs/<userId>.dhb, which getXiaoNeiDHB writes. The
	 * whole file is read with one read of available() bytes; a missing file or a read or parse
	 * error returns null.
	 */
	public static JSONArray getLocalDHB(Context context) {
		String dhbFilePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "dhbs"
				+ File.separator;

		dhbFilePath += SpUtil.getUserId() + ".dhb";

		File f = new File(dhbFilePath);
		if (f.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(f);
				byte[] bts = new byte[in.available()];
				in.read(bts);
				String s = new String(bts);
				JSONArray array = JSONObject.parseArray(s);
				return array;
			} catch (Exception e) {
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return null;
	}

	/**
	 * Collects every entry of each group's "ms" array that contains key as a substring; returns an
	 * empty list when there is no cache.
	 */
	public static List<String> searchDhb(Context context, String key) {
		JSONArray dhbs = getLocalDHB(context);
		List<String> ret = new ArrayList<String>();
		if (dhbs != null) {
			for (int i = 0; i < dhbs.size(); i++) {
				JSONArray ms = dhbs.getJSONObject(i).getJSONArray("ms");
				for (int n = 0; n < ms.size(); n++) {
					String tmp = ms.getString(n);
					if (tmp.contains(key)) {
						ret.add(tmp);
					}
				}
			}
			return ret;
		}
		return ret;
	}

	/**
	 * Invoker gets the fresh array before the cache file is written, so a failed write, which is
	 * ignored, does not affect the caller; the file is replaced on each success.
	 */
	public static void getXiaoNeiDHB(Context context, AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.getXiaoNeiDHB(new JxBaseHttpRespInvoker(context) {
			@Override
			protected String getProgressText() {
				return "获取最新电话本...";
			}

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1) {
					JSONArray dbh = ret.getJSONArray("dhb");
					if (invoker != null) {
						invoker.notify(1, dbh);
					}

					try {
						String saveFilePath = context.getApplicationContext().getFilesDir().getAbsolutePath()
								+ File.separator + "dhbs" + File.separator;

						File f = new File(saveFilePath);
						if (!f.exists()) {
							f.mkdirs();
						}
						String fileName = SpUtil.getUserId() + ".dhb";
						FileOutputStream fi = new FileOutputStream(new File(f, fileName));
						fi.write(dbh.toJSONString().getBytes());
						fi.flush();
						fi.close();
					} catch (Exception e) {
					}
				} else {
					ToastUtil.showLong(context, "获取最新电话本数据失败!");
				}
			}

		});
	}

	/**
	 * Only retval 0 or 1 reaches invoker; any other value shows a read failure toast.
	 */
	public static void checkClassQunClosed(final Context context, String clzId, final AfterInvoker invoker)
			throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.checkClassQunClosed(clzId, new JxBaseHttpRespInvoker(context) {
			@Override
			protected String getProgressText() {
				return "";
			}

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1 || retVal == 0) {
					if (invoker != null) {
						invoker.notify(retVal, ret);
					}
				} else {
					ToastUtil.showLong(context, "读取群状态失败!");
				}
			}
		});
	}

	/**
	 * retval 1 and 0 (not the class teacher) reach invoker; other values only show a toast.
	 */
	public static void setClassQunStatus(final Context context, String clzId, boolean bClosed, final AfterInvoker invoker)
			throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.setClassQunStatus(clzId, bClosed, new JxBaseHttpRespInvoker(context) {

			@Override
			protected String getProgressText() {
				return "设置中...";
			}

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				int retVal = ret.getIntValue("retval");
				if (retVal == 1) {
					ToastUtil.showShort(context, "设置成功!");
					if (invoker != null) {
						invoker.notify(retVal, ret);
					}
				} else if (retVal == 0) {
					ToastUtil.showShort(context, "您不是班主任，无法设置!");
					if (invoker != null) {
						invoker.notify(retVal, ret);
					}
				} else {
					ToastUtil.showLong(context, "设置失败，请稍后再试!");
				}
			}
		});
	}

	/**
	 * Passes the retval and the whole reply straight to invoker.
	 */
	public static void getAppSid(Context context, String aid, String host, final AfterInvoker invoker) throws Exception {
		OpenProxyInvoker op = new OpenProxyInvoker();
		op.getAppSid(aid, host, new JxBaseHttpRespInvoker(context) {
			@Override
			protected String getProgressText() {
				return "读取中...";
			}

			@Override
			protected void success(JSONObject ret, Map<String, String> params) {
				if (invoker != null) {
					int retVal = ret.getIntValue("retval");
					invoker.notify(retVal, ret);
				}
			}
		});
	}

	/**
	 * Filled lazily on first request and then shared: every caller receives the same list
	 * instance.
	 */
	private static VOList listZZS = new VOList();
	private static VOList listJYQKS = new VOList();
	private static VOList listBjJBLXS = new VOList();

	/**
	 * Ids run from 0 for the listed entries, with "99" for the final other entry.
	 */
	public static VOList listBjZZS() {
		if (listZZS.count() == 0) {
			String[] titles = new String[] { "发烧", "咳嗽", "头痛", "腹泻", "呕吐" };
			for (int i = 0; i < titles.length; i++) {
				CommonVO vo = new CommonVO();
				vo.setString("id", "" + i);
				vo.setString("title", titles[i]);
				listZZS.add(vo);
			}
			CommonVO vo = new CommonVO();
			vo.setString("id", "99");
			vo.setString("title", "其他");
			listZZS.add(vo);
		}
		return listZZS;
	}

	/**
	 * Ids 0 to 3, without an other entry.
	 */
	public static VOList listBjJYQKS() {
		if (listJYQKS.count() == 0) {
			String[] titles = new String[] { "在家", "门诊", "住院", "不详" };
			for (int i = 0; i < titles.length; i++) {
				CommonVO vo = new CommonVO();
				vo.setString("id", "" + i);
				vo.setString("title", titles[i]);
				listJYQKS.add(vo);
			}
		}
		return listJYQKS;
	}

	/**
	 * Ids 0 to 3 plus "99" for the other entry.
	 */
	public static VOList listBjJBLXS() {
		if (listBjJBLXS.count() == 0) {
			String[] titles = new String[] { "感冒", "气管炎、肺炎", "手足口", "意外伤害" };
			for (int i = 0; i < titles.length; i++) {
				CommonVO vo = new CommonVO();
				vo.setString("id", "" + i);
				vo.setString("title", titles[i]);
				listBjJBLXS.add(vo);
			}
			CommonVO vo = new CommonVO();
			vo.setString("id", "99");
			vo.setString("title", "其他");
			listBjJBLXS.add(vo);
		}
		return listBjJBLXS;
	}

	/**
	 * Order-free session key: each id is cut at its first "@" when that is not at position 0, the
	 * ids are sorted and comma-joined, and the string is hashed with Digest.md5. ["b@x", "a"] and
	 * ["a", "b"] both hash "a,b", so the same people map to the same session whatever the order.
	 */
	public static String calSessionId(String[] ids) throws Exception {
		String[] newIds = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			String id = ids[i];
			int pos = id.indexOf("@");
			if (pos > 0) {
				id = id.substring(0, pos);
			}
			newIds[i] = id;
		}
		Arrays.sort(newIds);
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < newIds.length; i++) {
			if (buf.length() > 0) {
				buf.append(",");
			}
			buf.append(newIds[i]);
		}

		return Digest.md5(buf.toString());
	}

	/**
	 * Inserts or updates the child named by the reply's childid. When a join code was used and the
	 * reply carries clzid, the child is also linked to that class with clztitle and schid unless
	 * already linked.
	 */
	protected static void updateLocalChild(final String childName, final int sex, final String borth,
			final String classJoinCode, JSONObject ret) {
		String childId = ret.getString("childid");

		IDbHelper db = DbHelper.getDb(true);
		try {
			SqlBuffer sql = SqlBuffer.build();
			sql.select("CHILDID").from("P_MYCHILD").where("SID", SpUtil.getUserId()).and("CHILDID", childId);
			if (db.selectString(sql.toSql()) == null) {
				sql.insert("P_MYCHILD").fields("SID,CHILDID,CHILDNAME,SEX,BIRTH").value(SpUtil.getUserId())
						.andValue(childId).andValue(childName).andValue(sex).andValue(borth);
			} else {
				sql.update("P_MYCHILD").set("CHILDNAME", childName).andSet("SEX", sex).andSet("BIRTH", borth)
						.where("SID", SpUtil.getUserId()).and("CHILDID", childId);
			}
			db.execute(sql.toSql());

			String clzId = ret.getString("clzid");
			if (!"".equals(classJoinCode)) {
				if (clzId != null && !"".equals(clzId)) {
					String clzTitle = ret.getString("clztitle");
					String schId = ret.getString("schid");
					sql.select("CHILDID").from("P_CHILD_CLASS").where("CHILDID", childId).and("CLZID", clzId);
					if (db.selectString(sql.toSql()) == null) {
						sql.insert("P_CHILD_CLASS").fields("CHILDID,CLZID,SCHID,TITLE,SORTID").value(childId)
								.andValue(clzId).andValue(schId).andValue(clzTitle).andValue(0);
						db.execute(sql.toSql());
					}
				}
			}
		} finally {
			db.close();
		}
	}

}
