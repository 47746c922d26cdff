/*
 * Uploads one record (a description plus a file path) on a worker thread, then marks the matching
 * local P_RECORD row as sent and reports the outcome to an optional AfterInvoker. Image files are
 * compressed before the upload. The server reply decides whether only the status is updated, or
 * whether the stored content is also rewritten to point at the server file id, with the cached
 * file renamed to match. The invoker receives code 1 with the record id on success, 2 when the
 * server accepted the record but the database step threw, and 0 for every other failure.
 */
package com.symelio.babyschool.biz;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.symelio.babyschool.dbutil.DbHelper;
import com.symelio.babyschool.dbutil.IDbHelper;
import com.symelio.babyschool.dbutil.SqlBuffer;
import com.symelio.babyschool.engine.BaseHttpRespInvoker;
import com.symelio.babyschool.engine.OpenProxyInvoker;
import com.symelio.babyschool.http.HttpInvokeContext;
import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.Tools;

import java.io.File;
import java.util.Map;

class RecordSendRunnable implements Runnable {
	private String desc, theRecId;
	private Context context;
	private AfterInvoker invoker;
	private String file;

	public RecordSendRunnable(String desc, String file, String theRecId,
			Context context, AfterInvoker invoker) {
		this.desc = desc;
		this.theRecId = theRecId;
		this.context = context;
		this.invoker = invoker;
		this.file = file;
	}

	public void run() {
		OpenProxyInvoker op = new OpenProxyInvoker();
		try {
			if (Tools.isImageFile(file))
				Tools.compressImage4Chat(file);
			op.sendRecord(desc, file, new BaseHttpRespInvoker(context) {

				@Override
				protected void fail(HttpInvokeContext httpContext) {
					if (RecordSendRunnable.this.invoker != null)
						RecordSendRunnable.this.invoker.notify(0,
								RecordSendRunnable.this.theRecId);
				}

				@Override
				protected void netFail(HttpInvokeContext httpContext) {
					if (RecordSendRunnable.this.invoker != null)
						RecordSendRunnable.this.invoker.notify(0,
								RecordSendRunnable.this.theRecId);
				}

				@Override
				protected void success(JSONObject ret, Map<String, String> params) {
					// Only a retval of exactly "1" counts as accepted; any other value goes to
					// code 0.
					if ("1".equals(ret.getString("retval"))) {
						try {
							IDbHelper db = DbHelper.getDb(true);
							try {
								SqlBuffer sql = SqlBuffer.build();
								String fid = ret.getString("fid");
								// With no fid in the reply, only STATUS is set to 1 for this
								// user's record and the stored content is left as it was.
								if ("".equals(fid) || fid == null) {
									sql.update("P_RECORD").set("STATUS", 1)
											.where("SID", SpUtil.getUserId())
											.and("RECID",
													RecordSendRunnable.this.theRecId);
								} else {
									// The stored RECCONTENT is parsed to get the name of the
									// cached file, which is then renamed after the server fid.
									sql.select("RECCONTENT").from("P_RECORD")
											.where("SID", SpUtil.getUserId())
											.and("RECID",
													RecordSendRunnable.this.theRecId);
									String recContent = db
											.selectString(sql.toSql());
									MsgContent mc = new MsgContent();
									mc.parse(recContent);
									String fileName = mc.getText();
									String cacheFilePath = XHDBaseApplication
											.getMyRecFilesPath();
									File cacheFile = new File(cacheFilePath,
											fileName);
									String newFid = fid;
									// Slashes become underscores so the fid works as one file name
									// inside the recs folder, e.g. "a/b.jpg" becomes "a_b.jpg";
									// the stored content keeps the unmodified fid.
									if (newFid.indexOf("/") > -1)
										newFid = newFid.replaceAll("/", "_");
									cacheFile.renameTo(new File(cacheFilePath,
											newFid));
									mc.setFile(fid);
									mc.setDesc(RecordSendRunnable.this.desc);
									// The content (now holding the fid and desc) and STATUS 1 are
									// written in one statement.
									sql.update("P_RECORD")
											.set("RECCONTENT",
													mc.toJSONObject()
															.toJSONString())
											.andSet("STATUS", 1)
											.where("SID", SpUtil.getUserId())
											.and("RECID",
													RecordSendRunnable.this.theRecId);
								}
								// Code 1 is sent only after the update has run; a throw here skips
								// it and leads to code 2.
								db.execute(sql.toSql());
								if (RecordSendRunnable.this.invoker != null)
									RecordSendRunnable.this.invoker.notify(1,
											RecordSendRunnable.this.theRecId);
							} finally {
								// The handle is closed whether or not the statement succeeded.
								db.close();
							}
						} catch (Exception e) {
							if (RecordSendRunnable.this.invoker != null)
								RecordSendRunnable.this.invoker.notify(2,
										RecordSendRunnable.this.theRecId);
						}
					} else {
						if (RecordSendRunnable.this.invoker != null)
							RecordSendRunnable.this.invoker.notify(0,
									RecordSendRunnable.this.theRecId);
					}
				}
			});
		} catch (Exception e) {
			// Covers exceptions from compression or from issuing the request itself.
			if (invoker != null)
				invoker.notify(0, theRecId);
		}

	}
}
