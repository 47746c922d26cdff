/*
 * Sends several images in one call through OpenProxyInvoker, then maps the returned file ids back
 * onto local P_SESSION_MSG rows by position. receivers is already a comma-separated string and is
 * split only to compute the session id. Every outcome notifies the AfterInvoker with the whole
 * msgIds array, code 1 on success and 0 otherwise.
 */
package com.symelio.babyschool.biz;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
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

class PicsMsgSendRunnable implements Runnable {
	private AfterInvoker invoker;
	private String receivers;
	private String msgIds[];
	private Context context;
	private String[] files;
	public PicsMsgSendRunnable(String recs,String[] msgIds,
			String[] files,Context context,AfterInvoker invoker){
		this.receivers=recs;
		this.msgIds=msgIds;
		
		this.context=context;
		this.invoker=invoker;
		this.files=files;
	}
	
	public void run(){
		String ssId="";
		try{
			ssId=XHDBizProxy.calSessionId(receivers.split(","));
		}catch(Exception e){}
		final String sessionId=ssId;
		OpenProxyInvoker op=new OpenProxyInvoker();
		
		try{
			// Every file is compressed, with no image check as in the single-message sender.
			for(int i=0;i<files.length;i++){
				Tools.compressImage4Chat(files[i]);
			}
			op.sendMsgPics(files, receivers, new BaseHttpRespInvoker(this.context){
				protected void fail(HttpInvokeContext invokeContext) {
					if(invoker!=null)
					    invoker.notify(0, msgIds);
				}

				protected void netFail(
						HttpInvokeContext invokerContext) {
					if(invoker!=null)
						invoker.notify(0, msgIds);
				}
				protected void success(JSONObject ret,
						Map<String, String> invokeParams) {
					// retval is read as an int here, so a missing value gives 0 and counts as
					// failure.
					int res=ret.getIntValue("retval");
					if(res!=1){
						if(invoker!=null)
							invoker.notify(0, msgIds);
						return;
					}
					JSONArray fids=ret.getJSONArray("fids");
					
					IDbHelper db=DbHelper.getDb(true);
					try{
						
						SqlBuffer sql=SqlBuffer.build();
						// fids[i] is paired with msgIds[i], e.g. fids [f0,f1] update the rows for
						// msgIds[0] and msgIds[1]; each row gets image content with that id and
						// STATUS 1, so the server must return ids in file order.
						for(int i=0;i<fids.size();i++){
							String fid=fids.getString(i);
							
					    	  MsgContent mc=new MsgContent();
					    	  mc.setImageId(fid);
					    	  sql.update("P_SESSION_MSG").set("MSGCONTENT",mc.toJSONObject().toJSONString())
					    	  .andSet("STATUS",1).where("SID",SpUtil.getUserId()).and("MSGID",Integer.parseInt(msgIds[i]));
					      
						   
						   db.execute(sql.toSql());
					    }
													
						// The latest-session row is updated only when a session id was computed.
						if(!"".equals(sessionId)){
							  db.execute(sql.toSql());
							  sql.update("P_LATESTSESSION").set("FAILED", 0).where("SID",SpUtil.getUserId()).and("SESSIONID", sessionId);
							  db.execute(sql.toSql());
						}
					   if(invoker!=null)
						   invoker.notify(1,msgIds);
					}catch(Exception e){
						if(invoker!=null)
						   invoker.notify(0,msgIds);
					}finally{
						db.close();
						
					}
				
				}
				
			});
		}catch(Exception ee){
			if(invoker!=null)
			    invoker.notify(0,msgIds);
		}
		
	}
	
	
}
