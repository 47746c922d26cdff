/*
 * Stands in for the school server the app talks to: R.string.iappserverurl + "/OpenProxy"
 * (http://127.0.0.1:18080/jxt/OpenProxy, the handler picked by the "actionName" parameter, JSON
 * replies carrying "retval") and the web pages under R.string.webappserverurl
 * (http://127.0.0.1:18080/web). No such server can be had, so this one keeps its data in memory and
 * does the real work of every action the app sends. An SMS it would send is written to its log
 * (System.out) instead, and lastCode/lastSms let a test read it.
 */
package com.symelio.babyschool.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolServer {
	public static final int PORT = 18080;
	/** Number the SMS codes come from; SmsObserver only reads senders starting with 106. */
	public static final String SMS_SENDER = "1069018080";
	/** Account of the feedback service (getMyProfile "kfaccount"). */
	public static final String KF_ID = "10000";
	private static final String[] GX = { "妈妈", "爸爸", "奶奶", "爷爷", "姥姥", "姥爷" };
	private static SchoolServer instance;

	private final HttpServer http;
	private final ExecutorService pool;
	private final Random random = new Random();
	Data d = new Data();

	static class User {
		String id, phone, name, sex, p2s = "", deviceId = "", phoneType = "";
		Family fam;
		boolean invalid;
		List<JSONObject> inbox = new ArrayList<JSONObject>();
		Set<String> silent = new LinkedHashSet<String>();
	}

	static class Family {
		User head;
		String xkm = "";
		List<User> members = new ArrayList<User>();
		List<Child> children = new ArrayList<Child>();
		List<JSONObject> recs = new ArrayList<JSONObject>();
	}

	static class Child {
		String id, name, sex = "0", birth = "";
		Family fam;
		List<Clz> clzs = new ArrayList<Clz>();
		/** card number -> school id */
		Map<String, String> cards = new LinkedHashMap<String, String>();
	}

	static class Clz {
		String id, schId, schTitle, title, jc, xn, stage = "幼儿园";
		int jm, ss = 30;
		boolean closed;
		User head;
		List<Child> kids = new ArrayList<Child>();
		List<Child> pending = new ArrayList<Child>();
		List<JSONObject> albums = new ArrayList<JSONObject>();
		Map<String, JSONObject> kq = new LinkedHashMap<String, JSONObject>();
	}

	static class Part {
		String filename;
		byte[] data;
	}

	static class Data {
		Map<String, User> users = new LinkedHashMap<String, User>();
		Map<String, Child> children = new HashMap<String, Child>();
		Map<String, Clz> classes = new LinkedHashMap<String, Clz>();
		Map<String, String> schools = new HashMap<String, String>();
		/** phone -> {code, time sent} */
		Map<String, Object[]> codes = new HashMap<String, Object[]>();
		Map<String, String> sms = new HashMap<String, String>();
		/** access token -> expired */
		Map<String, Boolean> tokens = new HashMap<String, Boolean>();
		Map<String, Child> cards = new HashMap<String, Child>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		/** published articles (tw) and surveys (dc), by page id */
		Map<String, JSONObject> pages = new HashMap<String, JSONObject>();
		Map<String, String> qrLogins = new HashMap<String, String>();
		int nextUser = 10000, nextChild = 20001, nextClz = 30001, nextSch = 40001, nextFile = 1, nextPage = 1,
				nextAlbum = 1;
		long nextMsg = 1, nextRec = 1;
		String newVersion = "1.0", updateUrl = "", updateLog = "";
		String kfAccount = KF_ID;
	}

	private SchoolServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "school-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		resetData();
		http.start();
		System.out.println("[SchoolServer] listening on http://127.0.0.1:" + PORT + "/jxt/OpenProxy and /web");
	}

	/** Starts the server once per JVM; later calls return the running instance. */
	public static synchronized SchoolServer start() {
		if (instance == null) {
			try {
				instance = new SchoolServer();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return instance;
	}

	public void stop() {
		synchronized (SchoolServer.class) {
			http.stop(0);
			pool.shutdownNow();
			if (instance == this)
				instance = null;
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ test-facing helpers

	/** Drops all data: users, classes, messages, files, codes and tokens. */
	public static void reset() {
		SchoolServer s = start();
		synchronized (s) {
			s.resetData();
		}
	}

	private void resetData() {
		d = new Data();
		newUser("", "客服");
	}

	/** A registered user heading a family of their own; returns the user id. */
	public static String addUser(String phone, String name) {
		SchoolServer s = start();
		synchronized (s) {
			return s.newUser(phone, name).id;
		}
	}

	public static String userIdByPhone(String phone) {
		SchoolServer s = start();
		synchronized (s) {
			User u = s.byPhone(phone);
			return u == null ? null : u.id;
		}
	}

	/** Adds a child to the user's family; returns the child id. */
	public static String addChild(String userId, String childName) {
		SchoolServer s = start();
		synchronized (s) {
			return s.newChild(s.d.users.get(userId).fam, childName, "0", "").id;
		}
	}

	/** A class of the school (created when new) with headTeacherId (may be null) as 班主任; returns its id. */
	public static String addClass(String school, String title, String headTeacherId) {
		SchoolServer s = start();
		synchronized (s) {
			Clz z = new Clz();
			z.id = "" + s.d.nextClz++;
			z.schTitle = school;
			z.schId = s.d.schools.get(school);
			if (z.schId == null)
				s.d.schools.put(school, z.schId = "" + s.d.nextSch++);
			z.title = title;
			z.xn = new SimpleDateFormat("yyyy").format(new Date());
			z.head = headTeacherId == null ? null : s.d.users.get(headTeacherId);
			do {
				z.jc = String.format("%06d", s.random.nextInt(1000000));
			} while (s.byJoinCode(z.jc) != null);
			s.d.classes.put(z.id, z);
			return z.id;
		}
	}

	public static String joinCode(String clzId) {
		SchoolServer s = start();
		synchronized (s) {
			return s.d.classes.get(clzId).jc;
		}
	}

	public static void addToClass(String childId, String clzId) {
		SchoolServer s = start();
		synchronized (s) {
			s.join(s.d.children.get(childId), s.d.classes.get(clzId));
		}
	}

	/** The last verification code sent to the phone, or null. */
	public static String lastCode(String phone) {
		SchoolServer s = start();
		synchronized (s) {
			Object[] c = s.d.codes.get(phone);
			return c == null ? null : (String) c[0];
		}
	}

	/** The text of the last SMS sent to the phone (from SMS_SENDER), or null. */
	public static String lastSms(String phone) {
		SchoolServer s = start();
		synchronized (s) {
			return s.d.sms.get(phone);
		}
	}

	/** Every access token issued so far answers 99998 from now on. */
	public static void expireTokens() {
		SchoolServer s = start();
		synchronized (s) {
			for (String t : s.d.tokens.keySet())
				s.d.tokens.put(t, true);
		}
	}

	/** The user's calls answer 99995 until the user logs in again. */
	public static void invalidateSession(String userId) {
		SchoolServer s = start();
		synchronized (s) {
			s.d.users.get(userId).invalid = true;
		}
	}

	/** Sends a text message as fromId to the receivers (comma-separated user or class ids); returns its id. */
	public static long sendMessage(String fromId, String receivers, String text) {
		SchoolServer s = start();
		synchronized (s) {
			User u = s.d.users.get(fromId);
			Set<User> to = s.receivers(u, receivers);
			return s.deliver(u, receivers, to, obj("t", "t", "m", text), "", "");
		}
	}

	/** All messages queued for the user, oldest first, as listNewMsgs hands them out (type "c" = resync). */
	public static JSONArray messagesFor(String userId) {
		SchoolServer s = start();
		synchronized (s) {
			return new JSONArray(new ArrayList<Object>(s.d.users.get(userId).inbox));
		}
	}

	/** Feedback account getMyProfile reports ("" for none; KF_ID after reset). */
	public static void setKfAccount(String id) {
		SchoolServer s = start();
		synchronized (s) {
			s.d.kfAccount = id;
		}
	}

	/** Closes (or opens) the class group chat as its 班主任 does: only the 班主任 may then send to it. */
	public static void closeGroup(String clzId, boolean closed) {
		SchoolServer s = start();
		synchronized (s) {
			s.d.classes.get(clzId).closed = closed;
		}
	}

	/** The user id that confirmed the QR login token (returnQRCodeSM), or null. */
	public static String qrLoginUser(String token) {
		SchoolServer s = start();
		synchronized (s) {
			return s.d.qrLogins.get(token);
		}
	}

	/** Version getMyProfile reports (the app's own is "1.0"), with the update url and log. */
	public static void setNewVersion(String version, String url, String log) {
		SchoolServer s = start();
		synchronized (s) {
			s.d.newVersion = version;
			s.d.updateUrl = url;
			s.d.updateLog = log;
		}
	}

	/** Moves the user into the householder's family with the relation code p2s (0 妈妈, 1 爸爸 ...). */
	public static void addToFamily(String headId, String userId, String p2s) {
		SchoolServer s = start();
		synchronized (s) {
			User u = s.d.users.get(userId);
			u.fam = s.d.users.get(headId).fam;
			u.fam.members.add(u);
			u.p2s = p2s;
		}
	}

	/** What the user's login brings: "chs" children with classes, "ops" other parents, "hzphone", "p2s". */
	public static JSONObject family(String userId) {
		SchoolServer s = start();
		synchronized (s) {
			return s.userLogin(s.d.users.get(userId));
		}
	}

	/** Gives the class a new 班主任 (null for none) and join mode (0 open, 1 approval, 99 closed). */
	public static void setClass(String clzId, String headTeacherId, int joinMode) {
		SchoolServer s = start();
		synchronized (s) {
			Clz z = s.d.classes.get(clzId);
			z.head = headTeacherId == null ? null : s.d.users.get(headTeacherId);
			z.jm = joinMode;
		}
	}

	/** The class's settings and children: jm, ss, closed, kids and pending (child ids), today's attendance kq. */
	public static JSONObject classState(String clzId) {
		SchoolServer s = start();
		synchronized (s) {
			Clz z = s.d.classes.get(clzId);
			List<String> kids = new ArrayList<String>(), pending = new ArrayList<String>();
			for (Child c : z.kids)
				kids.add(c.id);
			for (Child c : z.pending)
				pending.add(c.id);
			return obj("jm", z.jm, "ss", z.ss, "closed", z.closed, "kids", kids, "pending", pending, "kq",
					z.kq.get(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		}
	}

	/** The child's bound access cards, comma-separated. */
	public static String cards(String childId) {
		SchoolServer s = start();
		synchronized (s) {
			return String.join(",", s.d.children.get(childId).cards.keySet());
		}
	}

	/** Keeps the bytes as a file (an update's APK) that the "file" action serves; returns its url. */
	public static String addFile(String name, byte[] data) {
		SchoolServer s = start();
		synchronized (s) {
			Part p = new Part();
			p.filename = name;
			p.data = data;
			return "http://127.0.0.1:" + PORT + "/jxt/OpenProxy?actionName=file&fid=" + s.store(p);
		}
	}

	/** The bytes kept under the file id, or null. */
	public static byte[] file(String fid) {
		SchoolServer s = start();
		synchronized (s) {
			return s.d.files.get(fid);
		}
	}

	/** The class's albums, oldest first: id, title, time and images (file ids). */
	public static JSONArray albums(String clzId) {
		SchoolServer s = start();
		synchronized (s) {
			return JSON.parseArray(JSON.toJSONString(s.d.classes.get(clzId).albums));
		}
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			Map<String, Part> files = new HashMap<String, Part>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/"))
				parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), p, files);
			else if (body.length > 0)
				parseForm(new String(body, StandardCharsets.UTF_8), p);
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "127.0.0.1:" + PORT : host);
			if (path.startsWith("/jxt/OpenProxy")) {
				if ("file".equals(p.get("actionName"))) {
					byte[] b;
					synchronized (this) {
						b = d.files.get(p.get("fid"));
					}
					send(ex, b == null ? 404 : 200, b == null ? "not found".getBytes() : b, "application/octet-stream");
					return;
				}
				JSONObject r;
				synchronized (this) {
					try {
						r = action(p.get("actionName"), p, files, base);
					} catch (Exception e) {
						e.printStackTrace();
						r = r(10500);
					}
				}
				System.out.println("[SchoolServer] " + p.get("actionName") + " -> " + r.getIntValue("retval"));
				send(ex, 200, r.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
			} else {
				String html;
				synchronized (this) {
					html = path.startsWith("/web") ? WebPages.page(this, path.substring(4), p, base) : null;
				}
				send(ex, html == null ? 404 : 200,
						(html == null ? WebPages.html("找不到页面", "") : html).getBytes(StandardCharsets.UTF_8),
						"text/html;charset=UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, new byte[0], "text/plain");
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, byte[] b, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(b);
			out.close();
		}
	}

	/** Query strings and url-encoded bodies; the app encodes its forms as UTF-8. */
	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			p.put(dec(k), dec(v));
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""),
			FILENAME = Pattern.compile("filename=\"([^\"]*)\""), CHARSET = Pattern.compile("charset=([\\w-]+)");

	/**
	 * Parts with a filename are files; the others are text in their declared charset. "upload"
	 * sends a file part and a text part both named "file", so files and text are kept apart.
	 */
	private static void parseMultipart(byte[] b, String boundary, Map<String, String> p, Map<String, Part> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = { 13, 10, 13, 10 };
		int i = indexOf(b, delim, 0);
		while (i >= 0) {
			int s = i + delim.length;
			if (s + 1 >= b.length || (b[s] == '-' && b[s + 1] == '-'))
				break;
			s += 2;
			int he = indexOf(b, crlf2, s);
			int next = indexOf(b, delim, he + 4);
			if (he < 0 || next < 0)
				break;
			String head = new String(b, s, he - s, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(b, he + 4, next - 2);
			Matcher n = NAME.matcher(head), f = FILENAME.matcher(head), c = CHARSET.matcher(head);
			if (n.find()) {
				if (f.find()) {
					Part part = new Part();
					part.filename = f.group(1);
					part.data = data;
					files.put(n.group(1), part);
				} else {
					p.put(n.group(1), new String(data, c.find() ? Charset.forName(c.group(1)) : StandardCharsets.UTF_8));
				}
			}
			i = next;
		}
	}

	private static int indexOf(byte[] b, byte[] x, int from) {
		outer: for (int i = Math.max(from, 0); i <= b.length - x.length; i++) {
			for (int j = 0; j < x.length; j++)
				if (b[i + j] != x[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ actions

	private JSONObject action(String a, Map<String, String> p, Map<String, Part> f, String base) {
		if ("getAccessToken".equals(a)) {
			if (empty(p.get("appid")) || empty(p.get("secret")))
				return r(0);
			String t = md5(System.nanoTime() + ":" + random.nextLong());
			d.tokens.put(t, false);
			return r(1, "access_token", t);
		}
		if ("getRzmSendCode".equals(a)) {
			if (!isMobile(p.get("phone")))
				return obj("retval", 1, "code", "0");
			String code = newCode(p.get("phone"));
			return obj("retval", 1, "code", "1", "code2", SMS_SENDER, "code3", "YZM" + code);
		}
		Boolean expired = d.tokens.get(p.get("access_token"));
		if (expired == null || expired)
			return r(99998);
		String phone = p.get("phone");
		User u;
		switch (a) {
		case "sendYzm4RegedPhone":
		case "sendYzm4UnRegedPhone":
			if (!isMobile(phone))
				return r(0);
			if (a.equals("sendYzm4RegedPhone") == (byPhone(phone) == null))
				return r(3);
			sendSms(phone, "【宝贝学校】您正在进行手机验证，验证码请勿泄露,10分钟之内有效。验证码:" + newCode(phone));
			return r(1);
		case "checkPhoneReged":
			return r(byPhone(phone) != null ? 1 : 0);
		case "setUserPhoneType":
			// A device reports its type at start, before anyone logs in.
			if (empty(p.get("sid")))
				return r(1);
			break;
		case "reg":
			if (!isMobile(phone) || !codeOk(phone, p.get("yzm")) || empty(p.get("username")))
				return r(0);
			if (byPhone(phone) != null)
				return r(2);
			u = newUser(phone, p.get("username"));
			u.sex = p.get("sex");
			return r(1, "i", u.id);
		case "loginByYzm":
			u = byPhone(phone);
			if (u == null)
				return r(2);
			if (!codeOk(phone, p.get("yzm")))
				return r(0);
			u.deviceId = str(p.get("deviceid"));
			u.phoneType = str(p.get("phonetype"));
			u.invalid = false;
			return userLogin(u);
		}
		u = d.users.get(p.get("sid"));
		if (u == null || u.invalid)
			return r(99995);
		Family fm = u.fam;
		Child c = d.children.get(p.get("childid"));
		boolean mine = c != null && c.fam == fm;
		Clz z = d.classes.get(p.get("clzid"));
		switch (a) {
		case "getUserLogin":
			return userLogin(u);
		case "getMyProfile":
			return r(1, "filedownloadurl", base + "/jxt/OpenProxy?actionName=file&fid=", "txl.timeout", "0",
					"newversion", d.newVersion, "updateurl", d.updateUrl, "updatelog", d.updateLog, "kfaccount", d.kfAccount);
		case "setUserPhoneType":
			u.phoneType = str(p.get("type"));
			return r(1);
		case "changeUserName":
			if (empty(p.get("username")))
				return r(0);
			u.name = p.get("username");
			return r(1);
		case "changePhone":
			String np = p.get("newphone");
			if (byPhone(np) != null)
				return r(3);
			if (!isMobile(np) || !codeOk(np, p.get("yzm")))
				return r(2);
			u.phone = np;
			return r(1);
		case "setMsgSound":
			if ("1".equals(p.get("closed")))
				u.silent.add(p.get("chatid"));
			else
				u.silent.remove(p.get("chatid"));
			return r(1);
		case "checkMsgSoundClosed":
			return r(u.silent.contains(p.get("chatid")) ? 1 : 0);
		case "listNewMsgs":
			return listNewMsgs(u, p.get("lastmsgid"));
		case "sendMsg":
		case "sendMsgPics": {
			Set<User> to = receivers(u, p.get("receivers"));
			if (to == null)
				return r(2);
			if (to.isEmpty())
				return r(0);
			if (a.equals("sendMsgPics")) {
				JSONArray fids = new JSONArray();
				for (int i = 0; f.containsKey("file" + i); i++) {
					String fid = store(f.get("file" + i));
					fids.add(fid);
					deliver(u, p.get("receivers"), to, obj("t", "i", "m", fid), p.get("scratch"), "");
				}
				return r(1, "fids", fids);
			}
			String fid = "";
			JSONObject mc = content(p.get("msgcontent"));
			if (f.containsKey("file0")) {
				fid = store(f.get("file0"));
				mc = fileContent(fid, mc.containsKey("d") ? mc.getString("d") : "t".equals(mc.getString("t")) ? mc.getString("m") : "");
			}
			deliver(u, p.get("receivers"), to, mc, p.get("scratch"), "");
			return r(1, "fid", fid);
		}
		case "upload":
			if (!f.containsKey("file"))
				return r(0);
			return r(1, "fid", store(f.get("file")));
		case "sendRecord":
		case "sendRecordPics": {
			String fid = "";
			JSONObject rc;
			JSONArray fids = new JSONArray();
			if (a.equals("sendRecord")) {
				String text = str(p.get("msgcontent"));
				if (f.containsKey("file0"))
					rc = fileContent(fid = store(f.get("file0")), text);
				else
					rc = obj("t", "t", "m", text);
			} else {
				for (int i = 0; f.containsKey("file" + i); i++)
					fids.add(store(f.get("file" + i)));
				rc = fileContent(String.join(",", fids.toJavaList(String.class)), str(p.get("desc")));
				rc.put("t", "i");
			}
			JSONObject rec = obj("id", d.nextRec++, "c", rc.toJSONString(), "rt", now(), "uid", u.id);
			fm.recs.add(rec);
			Set<User> others = new LinkedHashSet<User>(fm.members);
			others.remove(u);
			List<String> ids = new ArrayList<String>();
			for (User o : others)
				ids.add(o.id);
			if (!others.isEmpty())
				deliver(u, String.join(",", ids), others, rc, "", "rec");
			return a.equals("sendRecord") ? r(1, "fid", fid) : r(1, "fids", fids);
		}
		case "listRecords": {
			long last = parseLong(p.get("lastrecid"));
			JSONArray recs = new JSONArray();
			boolean more = false;
			for (JSONObject rec : fm.recs) {
				if (rec.getLongValue("id") <= last)
					continue;
				if (recs.size() == 20) {
					more = true;
					break;
				}
				User w = d.users.get(rec.getString("uid"));
				recs.add(obj("id", rec.get("id"), "c", rec.get("c"), "rt", rec.get("rt"), "rr", w == u ? "我" : w.name));
			}
			return r(1, "records", recs, "hasmores", more ? "1" : "0");
		}
		case "addChild": {
			if (fm.head != u)
				return r(4);
			if (!empty(p.get("childid"))) {
				if (!mine)
					return r(0);
				c.name = p.get("childname");
			} else {
				if (fm.children.size() >= 5)
					return r(2);
				c = newChild(fm, p.get("childname"), null, null);
			}
			c.sex = str(p.get("sex"));
			c.birth = str(p.get("birth"));
			String jc = p.get("classjoincode");
			if (empty(jc))
				return r(1, "childid", c.id);
			z = byJoinCode(jc);
			int rv = z == null ? 6 : z.jm == 99 ? 7 : c.clzs.contains(z) ? 1 : sameName(z, c) ? 5
					: z.jm == 1 ? (z.head == null ? 9 : 8) : 1;
			if (rv == 8)
				apply(u, c, z);
			if (rv == 1)
				joinNow(c, z);
			return rv == 1 ? r(1, "childid", c.id, "clzid", z.id, "clztitle", z.title, "schid", z.schId)
					: r(rv, "childid", c.id);
		}
		case "changeChildName":
			if (!mine || fm.head != u || empty(p.get("newname")))
				return r(0);
			c.name = p.get("newname");
			return r(1);
		case "removeChild":
			if (!mine)
				return r(0);
			if (fm.head != u)
				return r(2);
			for (Clz k : c.clzs)
				k.kids.remove(c);
			for (String card : c.cards.keySet())
				d.cards.remove(card);
			fm.children.remove(c);
			d.children.remove(c.id);
			return r(1);
		case "getClassByJoinCode":
			z = byJoinCode(p.get("classjoincode"));
			if (z == null)
				return r(0);
			return r(1, "title", z.title, "schtitle", z.schTitle, "xn", z.xn, "skks", z.stage, "n", z.kids.size(),
					"clzid", z.id, "schid", z.schId, "joinmode", z.jm);
		case "joinClass": {
			if (!mine)
				return r(0);
			if (fm.head != u)
				return r(4);
			z = byJoinCode(p.get("joincode"));
			if (z == null)
				return r(2);
			if (c.clzs.contains(z))
				return r(1, "clzid", z.id, "clztitle", z.title, "schid", z.schId);
			if (z.jm == 99)
				return r(9);
			if (sameName(z, c))
				return r(7);
			for (Clz k : c.clzs)
				if (k.xn.equals(z.xn) && k.stage.equals(z.stage))
					return r(10);
			if (z.jm == 1) {
				if (z.head == null)
					return r(6);
				apply(u, c, z);
				return r(11);
			}
			joinNow(c, z);
			return r(1, "clzid", z.id, "clztitle", z.title, "schid", z.schId);
		}
		case "outClass":
			if (!mine || fm.head != u)
				return r(2);
			if (z != null) {
				z.kids.remove(c);
				c.clzs.remove(z);
			}
			return r(1);
		case "setClassJoinMode":
		case "setClassStudents":
		case "setClassQunStatus":
			if (z == null)
				return r(0);
			if (z.head != u)
				return r(a.equals("setClassQunStatus") ? 0 : 2);
			if (a.equals("setClassJoinMode"))
				z.jm = Integer.parseInt(p.get("joinmode"));
			else if (a.equals("setClassStudents"))
				z.ss = Integer.parseInt(p.get("students"));
			else
				z.closed = "1".equals(p.get("closed"));
			return r(1);
		case "checkClassQunClosed":
			return z == null ? r(2) : r(z.closed ? 1 : 0);
		case "getXKM":
			if (fm.head != u)
				return r(0);
			if (fm.xkm.isEmpty())
				fm.xkm = String.format("%06d", random.nextInt(1000000));
			return r(1, "xkm", fm.xkm);
		case "setP2S":
			u.p2s = str(p.get("p2s"));
			return r(1);
		case "deleteParent": {
			if (fm.head != u)
				return r(2);
			User t = byPhone(phone);
			if (t == null || t.fam != fm || t == u)
				return r(3);
			fm.members.remove(t);
			ownFamily(t);
			changed(u, java.util.Collections.singleton(t));
			return r(1);
		}
		case "changeHz": {
			if (fm.head != u)
				return r(3);
			User t = byPhone(phone);
			if (t == null || t.fam != fm)
				return r(2);
			fm.head = t;
			changed(u, java.util.Collections.singleton(t));
			return r(1);
		}
		case "addOtherParent": {
			if (fm.head != u)
				return r(4);
			User t = byPhone(p.get("parentphone"));
			if (t == null)
				return r(0);
			if (t.fam != fm) {
				if (!t.fam.children.isEmpty() || t.fam.members.size() > 1) {
					deliver(u, t.id, java.util.Collections.singleton(t),
							obj("t", "t", "m", u.name + "(" + u.phone + ")邀请您加入TA的家庭，请联系对方确认。"), "", "");
					return r(5);
				}
				fm.members.add(t);
				t.fam = fm;
				// The whole family resyncs; the server (客服 account) sends it, as the app skips its own messages.
				changed(d.users.get(KF_ID), new LinkedHashSet<User>(fm.members));
			}
			t.p2s = str(p.get("p2s"));
			return r(1);
		}
		case "bindCard": {
			String card = str(p.get("cardid")).trim();
			if (!mine)
				return r(3);
			if (!card.matches("\\d{6,12}"))
				return r(0);
			Child owner = d.cards.get(card);
			if (owner != null && owner != c)
				return r(2);
			z = d.classes.get(p.get("clzId"));
			if (z == null || !c.clzs.contains(z))
				return r(4);
			if (!"1".equals(p.get("append"))) {
				for (String old : c.cards.keySet())
					d.cards.remove(old);
				c.cards.clear();
			}
			c.cards.put(card, z.schId);
			d.cards.put(card, c);
			return r(1);
		}
		case "deleteCard": {
			String card = str(p.get("cardid")).trim();
			if (!mine || d.cards.get(card) != c)
				return r(2);
			d.cards.remove(card);
			c.cards.remove(card);
			return r(1);
		}
		case "listJsCards": {
			if (!mine)
				return r(0);
			List<String> cards = new ArrayList<String>();
			for (Map.Entry<String, String> e : c.cards.entrySet())
				if (empty(p.get("schid")) || e.getValue().equals(p.get("schid")))
					cards.add(e.getKey());
			return r(1, "cards", String.join(",", cards));
		}
		case "postDayKQ": {
			JSONObject yc = JSON.parseObject(p.get("yclb"));
			z = d.classes.get(yc.getString("i"));
			if (z == null || z.head != u)
				return r(2);
			z.kq.put(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), yc);
			return r(1);
		}
		case "listNewestXCES": {
			if (z == null || !related(u).contains(z))
				return r(0);
			JSONArray xcs = new JSONArray();
			for (int i = z.albums.size() - 1; i >= 0; i--)
				xcs.add(obj("id", z.albums.get(i).get("id"), "title", z.albums.get(i).get("title")));
			return r(1, "xcs", xcs);
		}
		case "pubClassXC": {
			JSONObject xc = JSON.parseObject(p.get("xcdesc"));
			z = d.classes.get(xc.getString("clzid"));
			if (z == null || z.head != u)
				return r(0);
			JSONObject album = null;
			for (JSONObject al : z.albums)
				if (al.getString("id").equals(xc.getString("id")))
					album = al;
			if (album == null) {
				String title = empty(xc.getString("title")) ? new SimpleDateFormat("yyyy-MM-dd").format(new Date())
						: xc.getString("title");
				album = obj("id", "" + d.nextAlbum++, "title", title, "time", now(), "images", new JSONArray());
				z.albums.add(album);
			}
			JSONArray images = xc.getJSONArray("images");
			if (images != null)
				album.getJSONArray("images").addAll(images);
			return r(1, "xcid", album.getString("id"));
		}
		case "getXiaoNeiDHB": {
			JSONArray dhb = new JSONArray();
			for (Clz k : related(u)) {
				JSONArray ms = new JSONArray();
				for (Map.Entry<User, String> e : members(k).entrySet())
					if (e.getKey() != u && (k.head == u || e.getKey() == k.head))
						ms.add(e.getKey().phone + ":" + e.getValue());
				dhb.add(obj("t", k.schTitle + k.title, "ms", ms));
			}
			return r(1, "dhb", dhb);
		}
		case "sendDC":
		case "publishTW": {
			boolean dc = a.equals("sendDC");
			JSONObject in = JSON.parseObject(p.get(dc ? "dc" : "tw"));
			JSONObject item = in.getJSONArray("list").getJSONObject(0);
			String id = "" + d.nextPage++;
			JSONArray imgs = item.getJSONArray("images");
			JSONObject result = obj("title", item.getString("title"), "faceimage",
					imgs == null || imgs.isEmpty() ? "" : imgs.getString(0), "url", base + "/web/" + (dc ? "dc" : "tw") + "?id=" + id);
			d.pages.put(id, obj("type", dc ? "dc" : "tw", "item", item, "by", u.name, "time", now()));
			Set<User> to = receivers(u, str(in.getString("receivers")));
			if (to != null && !to.isEmpty()) {
				JSONArray l = new JSONArray();
				l.add(obj("t", result.get("title"), "i", result.get("faceimage"), "u", result.get("url")));
				JSONObject mc = obj("t", "n", "l", l);
				if (dc)
					mc.put("as", "小调查");
				deliver(u, in.getString("receivers"), to, mc, "", "");
			}
			return r(1, "result", result);
		}
		case "getAppSid":
			if (empty(p.get("aid")))
				return r(0);
			return r(1, "appsid", md5(u.id + ":" + p.get("aid")).substring(0, 16), "aid", p.get("aid"), "ref",
					str(p.get("ref")), "name", u.name);
		case "returnQRCodeSM": {
			String t = p.containsKey("logintoken") ? p.get("logintoken") : p.get("Logintoken");
			if (empty(t))
				return r(0);
			d.qrLogins.put(t, u.id);
			return r(1);
		}
		}
		return r(10001);
	}

	// ------------------------------------------------------------------ the model

	private User newUser(String phone, String name) {
		User u = new User();
		u.id = "" + d.nextUser++;
		u.phone = phone;
		u.name = name;
		u.sex = "2";
		d.users.put(u.id, u);
		ownFamily(u);
		return u;
	}

	private void ownFamily(User u) {
		u.fam = new Family();
		u.fam.head = u;
		u.fam.members.add(u);
	}

	private Child newChild(Family fm, String name, String sex, String birth) {
		Child c = new Child();
		c.id = "" + d.nextChild++;
		c.name = name;
		c.fam = fm;
		if (sex != null)
			c.sex = sex;
		if (birth != null)
			c.birth = birth;
		fm.children.add(c);
		d.children.put(c.id, c);
		return c;
	}

	private void join(Child c, Clz z) {
		if (!z.kids.contains(c))
			z.kids.add(c);
		if (!c.clzs.contains(z))
			c.clzs.add(z);
		z.pending.remove(c);
	}

	/** join, telling the class group (teacher and parents) to resync. */
	private void joinNow(Child c, Clz z) {
		join(c, z);
		changed(c.fam.head, members(z).keySet());
	}

	/** A command message: the receivers' classes or address book changed, so their app resyncs. */
	private void changed(User from, Set<User> to) {
		List<String> ids = new ArrayList<String>();
		for (User t : to)
			ids.add(t.id);
		deliver(from, String.join(",", ids), to, obj("t", "c", "m", "txl"), "", "");
	}

	/** A join request waiting for the 班主任, who approves it on the class page. */
	private void apply(User u, Child c, Clz z) {
		if (!z.pending.contains(c))
			z.pending.add(c);
		deliver(u, z.head.id, java.util.Collections.singleton(z.head),
				obj("t", "t", "m", u.name + "申请让孩子" + c.name + "加入" + z.title + "，请在班级管理中审核。"), "", "");
	}

	void approve(Clz z, String childId) {
		Child c = d.children.get(childId);
		if (c != null && z.pending.contains(c))
			joinNow(c, z);
	}

	private boolean sameName(Clz z, Child c) {
		for (Child k : z.kids)
			if (k != c && k.name.equals(c.name))
				return true;
		return false;
	}

	User byPhone(String phone) {
		for (User u : d.users.values())
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	Clz byJoinCode(String jc) {
		for (Clz z : d.classes.values())
			if (z.jc.equals(jc))
				return z;
		return null;
	}

	/** Classes the user heads or a child of the user's family attends. */
	List<Clz> related(User u) {
		List<Clz> l = new ArrayList<Clz>();
		for (Clz z : d.classes.values()) {
			boolean in = z.head == u;
			for (Child k : u.fam.children)
				in |= z.kids.contains(k);
			if (in)
				l.add(z);
		}
		return l;
	}

	/** The class group: the 班主任 and every parent of its children, with the names others see. */
	Map<User, String> members(Clz z) {
		Map<User, String> m = new LinkedHashMap<User, String>();
		if (z.head != null)
			m.put(z.head, z.head.name + "老师");
		for (Child k : z.kids)
			for (User par : k.fam.members)
				if (!m.containsKey(par))
					m.put(par, k.name + (gx(par.p2s).isEmpty() ? "家长" : gx(par.p2s)));
		return m;
	}

	static String gx(String p2s) {
		if (p2s == null || p2s.isEmpty())
			return "";
		int i = Integer.parseInt(p2s);
		return i >= 0 && i < GX.length ? GX[i] : i == 20 ? "哥哥" : i == 30 ? "姐姐" : i == 99 ? "家长" : "";
	}

	private JSONObject userLogin(User u) {
		Family fm = u.fam;
		StringBuilder ops = new StringBuilder();
		for (User m : fm.members) {
			if (m == u)
				continue;
			if (ops.length() > 0)
				ops.append(';');
			ops.append(m.name).append(gx(m.p2s).isEmpty() ? "" : "(" + gx(m.p2s) + ")")
					.append(m == fm.head ? "-户主" : "").append(':').append(m.phone);
		}
		JSONArray chs = new JSONArray(), mc = new JSONArray(), txl = new JSONArray();
		for (Child c : fm.children) {
			JSONArray cs = new JSONArray();
			for (Clz z : c.clzs)
				cs.add(obj("i", z.id, "si", z.schId, "t", z.title, "g", 0));
			chs.add(obj("i", c.id, "u", c.name, "cs", cs));
		}
		for (Clz z : related(u)) {
			JSONArray ms = new JSONArray();
			if (z.head == u) {
				for (int i = 0; i < z.kids.size(); i++)
					ms.add(obj("i", z.kids.get(i).id, "t", z.kids.get(i).name, "s", z.kids.size() - i));
				mc.add(obj("i", z.id, "t", z.title, "jc", z.jc, "jm", z.jm, "ss", z.ss, "ms", ms));
				ms = new JSONArray();
			}
			for (Map.Entry<User, String> e : members(z).entrySet())
				if (e.getKey() != u)
					ms.add(obj("i", e.getKey().id, "t", e.getValue(), "s", 0));
			txl.add(obj("i", z.id, "t", z.title, "tmp", 0, "s", 0, "ms", ms));
		}
		return r(1, "i", u.id, "p", u.phone, "t", u.name, "pushid", "bs" + u.id, "hzphone", fm.head.phone, "p2s",
				u.p2s, "ops", ops.toString(), "chs", chs, "mc", mc, "txl", txl);
	}

	/**
	 * Receiver ids are users (an "@..." suffix is dropped) or class groups the sender belongs to;
	 * null when a group the sender may not talk in (closed by its 班主任) is among them.
	 */
	private Set<User> receivers(User u, String recs) {
		Set<User> to = new LinkedHashSet<User>();
		for (String id : str(recs).split(",")) {
			if (id.indexOf('@') > 0)
				id = id.substring(0, id.indexOf('@'));
			Clz z = d.classes.get(id);
			if (z != null) {
				Set<User> g = members(z).keySet();
				if (!g.contains(u))
					continue;
				if (z.closed && z.head != u)
					return null;
				to.addAll(g);
			} else if (d.users.containsKey(id))
				to.add(d.users.get(id));
		}
		to.remove(u);
		return to;
	}

	/** Queues one message (one new message id) for every receiver; returns the id. */
	private long deliver(User from, String recs, Set<User> to, JSONObject content, String scratch, String mt) {
		long id = d.nextMsg++;
		for (User t : to)
			t.inbox.add(obj("id", id, "f", from.id, "fn", from.name, "j", str(recs), "n", content, "q", str(scratch),
					"mt", mt, "rt", now()));
		return id;
	}

	private JSONObject listNewMsgs(User u, String lastMsgId) {
		long last = parseLong(lastMsgId);
		JSONArray msgs = new JSONArray();
		for (JSONObject m : u.inbox)
			if (m.getLongValue("id") > last && msgs.size() < 50)
				msgs.add(m);
			else if (m.getLongValue("id") > last)
				return r(1, "msgs", msgs, "hasmores", "1");
		return r(1, "msgs", msgs, "hasmores", "0");
	}

	/** The app sends MsgContent JSON; a plain text (as a resend of a file caption) is taken as text. */
	private static JSONObject content(String s) {
		s = str(s);
		if (s.startsWith("{")) {
			try {
				return JSON.parseObject(s);
			} catch (Exception e) {
			}
		}
		return obj("t", "t", "m", s);
	}

	/** Content of a stored file, typed by its extension as Tools.getFileType does. */
	private static JSONObject fileContent(String fid, String desc) {
		String l = fid.toLowerCase();
		JSONObject mc = obj("t", l.endsWith(".jpg") || l.endsWith(".png") ? "i" : l.endsWith(".mp4") ? "v"
				: l.endsWith(".amr") ? "a" : "l", "m", fid);
		if (!empty(desc))
			mc.put("d", desc);
		return mc;
	}

	/** Keeps the bytes under a new file id that carries the file's extension. */
	private String store(Part part) {
		String n = part.filename == null ? "" : part.filename;
		int dot = n.lastIndexOf('.');
		String fid = "f" + d.nextFile++ + (dot >= 0 ? n.substring(dot).toLowerCase() : "");
		d.files.put(fid, part.data);
		return fid;
	}

	private String newCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		d.codes.put(phone, new Object[] { code, System.currentTimeMillis() });
		return code;
	}

	private void sendSms(String phone, String text) {
		d.sms.put(phone, text);
		System.out.println("[SchoolServer] SMS from " + SMS_SENDER + " to " + phone + ": " + text);
	}

	/** The app sends md5(code); a code stays good for 10 minutes, until a newer one is sent. */
	private boolean codeOk(String phone, String yzm) {
		Object[] c = d.codes.get(phone);
		return c != null && System.currentTimeMillis() - (Long) c[1] < 600000L && md5((String) c[0]).equalsIgnoreCase(yzm);
	}

	// ------------------------------------------------------------------ small helpers

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static JSONObject r(int retval, Object... kv) {
		JSONObject o = obj(kv);
		JSONObject r = obj("retval", retval);
		r.putAll(o);
		return r;
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean isMobile(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
