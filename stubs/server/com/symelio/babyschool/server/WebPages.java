/*
 * The web pages of the stand-in school server (R.string.webappserverurl = http://127.0.0.1:18080/web):
 * small plain HTML built from SchoolServer's data. No page carries a script, because the app reloads
 * the /wxy page whenever its HTML holds one.
 */
package com.symelio.babyschool.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class WebPages {

	/** path is the part after "/web"; null for an unknown page. Runs while holding the server's lock. */
	static String page(SchoolServer s, String path, Map<String, String> p, String base) {
		if (path.endsWith("/index.html"))
			path = path.substring(0, path.length() - 10);
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		switch (path) {
		case "/statics/profile.html":
			return html("用户协议", "<p>欢迎使用宝贝学校。注册即表示您同意：</p><ol><li>您提供的手机号码和孩子资料仅用于家校沟通。</li>"
					+ "<li>请勿在班级群中发布与教学无关或违法的信息。</li><li>您可以随时在“我的”中修改或删除孩子资料。</li></ol>");
		case "/statics/first":
			return html("新手指南", "<ol><li>用手机号码注册并登录。</li><li>在“我的家庭”中添加孩子，填写班主任提供的班级加入码。</li>"
					+ "<li>在通讯录中选择老师或班级群，发送文字、图片和语音。</li><li>在成长记录中记下孩子的点滴。</li></ol>");
		case "/statics/texp":
			return html("特色体验", "<ul><li>班级相册：老师上传的班级活动照片。</li><li>考勤：老师每天提交出勤，家长随时知晓。</li>"
					+ "<li>小调查和图文消息：老师向家长发布调查和通知。</li></ul>");
		case "/wxy":
			return html("微校园", "<ul><li><a href=\"" + base + "/web/statics/first/\">新手指南</a></li><li><a href=\"" + base
					+ "/web/statics/texp/\">特色体验</a></li></ul>");
		case "/wxy/clzmanage": {
			SchoolServer.Clz z = s.d.classes.get(p.get("clzid"));
			if (z == null)
				return html("班级管理", "<p>班级不存在。</p>");
			if (p.containsKey("approve"))
				s.approve(z, p.get("approve"));
			StringBuilder b = new StringBuilder("<p>" + esc(z.schTitle + " " + z.title) + "</p><p>加入码：" + z.jc
					+ "</p><p>加入方式：" + (z.jm == 0 ? "不需要审核" : z.jm == 1 ? "需要审核" : "禁止加入") + "</p><p>学生：" + z.kids.size()
					+ "/" + z.ss + "</p><p>班级群：" + (z.closed ? "已关闭" : "开放") + "</p><h4>学生名单</h4><ol>");
			for (SchoolServer.Child k : z.kids)
				b.append("<li>").append(esc(k.name)).append("</li>");
			b.append("</ol>");
			if (!z.pending.isEmpty()) {
				b.append("<h4>待审核</h4><ul>");
				for (SchoolServer.Child k : z.pending)
					b.append("<li>").append(esc(k.name)).append(" <a href=\"").append(base).append("/web/wxy/clzmanage?clzid=")
							.append(z.id).append("&approve=").append(k.id).append("\">通过</a></li>");
				b.append("</ul>");
			}
			return html("班级管理", b.toString());
		}
		case "/wxy/photos": {
			SchoolServer.Clz z = s.d.classes.get(p.containsKey("clzid") ? p.get("clzid") : p.get("Clzid"));
			if (z == null)
				return html("班级相册", "<p>班级不存在。</p>");
			StringBuilder b = new StringBuilder("<p>" + esc(z.title) + "</p>");
			if (z.albums.isEmpty())
				b.append("<p>还没有相册。</p>");
			for (int i = z.albums.size() - 1; i >= 0; i--) {
				JSONObject al = z.albums.get(i);
				b.append("<h4>").append(esc(al.getString("title"))).append("</h4><p>").append(al.getString("time")).append("</p>");
				images(b, al.getJSONArray("images"), base);
			}
			return html("班级相册", b.toString());
		}
		case "/tw":
		case "/dc": {
			JSONObject pg = s.d.pages.get(p.get("id"));
			if (pg == null || !path.endsWith(pg.getString("type")))
				return null;
			JSONObject item = pg.getJSONObject("item");
			StringBuilder b = new StringBuilder("<p>" + esc(pg.getString("by")) + " " + pg.getString("time") + "</p>");
			if (path.equals("/tw")) {
				b.append("<p>").append(esc(SchoolServer.str(item.getString("cnt"))).replace("&amp;nbsp;", "&nbsp;")).append("</p>");
				images(b, item.getJSONArray("images"), base);
			} else {
				b.append("<p>").append(item.getIntValue("selmode") == 0 ? "单选" : "多选").append("</p><ol>");
				JSONArray items = item.getJSONArray("items");
				for (int i = 0; items != null && i < items.size(); i++)
					b.append("<li>").append(esc(items.getString(i))).append("</li>");
				b.append("</ol>");
			}
			return html(item.getString("title"), b.toString());
		}
		}
		return null;
	}

	private static void images(StringBuilder b, JSONArray fids, String base) {
		for (int i = 0; fids != null && i < fids.size(); i++)
			b.append("<img src=\"").append(base).append("/jxt/OpenProxy?actionName=file&fid=").append(esc(fids.getString(i)))
					.append("\" style=\"width:30%;margin:1%\">");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	static String esc(String s) {
		return SchoolServer.str(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
