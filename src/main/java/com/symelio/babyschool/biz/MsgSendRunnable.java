/*
 * Sends one chat message, with an optional file, to a list of receivers through OpenProxyInvoker
 * and reports the outcome to an AfterInvoker. On a server retval of "1" it marks the local
 * P_SESSION_MSG row as sent, stores the returned file id as new content when there is one, and
 * resets FAILED on the matching P_LATESTSESSION row. Failures of any kind notify code 0, and
 * success notifies code 1 with the message id.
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

import java.util.Map;

class MsgSendRunnable implements Runnable {
	private AfterInvoker invoker;
	private String[] receivers;
	private String msgId;
	private String msgSending;
	private Context context;
	private String file=null;
	
	public MsgSendRunnable(String[] recs,String msgId,String msgSending,
			Context context,String file,AfterInvoker invoker){
		this.receivers=recs;
		this.msgId=msgId;
		this.msgSending=msgSending;
		this.context=context;
		this.file=file;
		this.invoker=invoker;
		
		
	}
	
	public void run(){
		OpenProxyInvoker op=new OpenProxyInvoker();
		// msgId must be a decimal integer string; parseInt runs before any try, so a bad id ends
		// run without a notify.
		final int nMsgId=Integer.parseInt(msgId);
		String ssId="";
		// If the session id cannot be computed it stays empty, which later skips the
		// P_LATESTSESSION update.
		try{
			ssId=XHDBizProxy.calSessionId(receivers);
		}catch(Exception e){}
		final String sessionId=ssId;
		StringBuffer recs=new StringBuffer();
		// Receivers are joined with commas, e.g. {"a","b"} becomes "a,b".
		for(int i=0;i<receivers.length;i++){
			if(recs.length()>0) recs.append(",");
			recs.append(receivers[i]);
		}
		try{
			// Only image files go through Tools.compressImage4Chat before the upload.
			if(Tools.isImageFile(file)){
				Tools.compressImage4Chat(file);
			}
			op.sendMsg(file, msgSending, recs.toString(),new BaseHttpRespInvoker(this.context){
				protected void fail(HttpInvokeContext invokeContext) {
					if(invoker!=null)
					    invoker.notify(0, new String[]{msgId});
				}

				protected void netFail(
						HttpInvokeContext invokerContext) {
					if(invoker!=null)
						invoker.notify(0, new String[]{msgId});
				}
				protected void success(JSONObject ret,
						Map<String, String> invokeParams) {
					String res=ret.getString("retval");
					// retval is compared as the string "1"; any other value, including a missing
					// one, counts as failure.
					if(!"1".equals(res)){
						if(invoker!=null)
							invoker.notify(0, new String[]{msgId});
						return;
					}
					IDbHelper db=null;
					try{
					   db=DbHelper.getDb(true);
					   try{
					      SqlBuffer sql=SqlBuffer.build();
					      String fid=ret.getString("fid");
					      // Without a returned file id only STATUS is set to 1; with one, the
					      // content is rebuilt through setFile, so the stored type follows the
					      // server id's file type.
					      if("".equals(fid)||fid==null)
					        sql.update("P_SESSION_MSG").set("STATUS",1).where("SID",SpUtil.getUserId()).and("MSGID",nMsgId);
					      else{
					    	  MsgContent mc=new MsgContent();
					    	  mc.setFile(fid);
					    	  sql.update("P_SESSION_MSG").set("MSGCONTENT",mc.toJSONObject().toJSONString()).andSet("STATUS",1).where("SID",SpUtil.getUserId()).and("MSGID",nMsgId);
					      }
					      db.execute(sql.toSql());
					      
					      
							// Runs only when a session id was computed; the latest-session row is
							// matched on user id and session id.
							if(!"".equals(sessionId)){
								  db.execute(sql.toSql());
								  sql.update("P_LATESTSESSION").set("FAILED", 0).where("SID",SpUtil.getUserId()).and("SESSIONID", sessionId);
								  db.execute(sql.toSql());
								  SpUtil.setMsgCG(sessionId,"");
							}
					      
					   }finally{
						   // The connection is closed before the success notify is sent.
						   db.close();
					   }
					   if(invoker!=null)
						   invoker.notify(1,new String[]{msgId});
					}catch(Exception e){
						if(invoker!=null)
						   invoker.notify(0,new String[]{msgId});
					}
				
				}
				
			});
		}catch(Exception ee){
			if(invoker!=null)
			    invoker.notify(0,nMsgId);
		}
		
	}
	
	
}
