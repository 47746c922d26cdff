/*
 * Uploads the images of one P_RECORD entry with its description, then rewrites the local record so
 * it points at the server's file ids. After a retval of "1" it reads the stored record content,
 * whose content string is a comma-separated list of cached file names, renames each cached file to
 * the matching server id, and saves the new id list and description with STATUS 1. The
 * AfterInvoker gets theRecId with code 1 on success or 0 on any failure.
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

import java.io.File;
import java.util.Map;

class PicsRecordSendRunnable implements Runnable {
	private AfterInvoker invoker;
	private String desc;
	private String theRecId;
	private Context context;
	private String[] files;
	
	public PicsRecordSendRunnable(String desc,String[] files,String theRecId,
			Context context,AfterInvoker invoker){
		this.desc=desc;
		this.theRecId=theRecId;
		this.context=context;
		this.invoker=invoker;
		this.files=files;
	}
	
	public void run(){
		OpenProxyInvoker op=new OpenProxyInvoker();
		
		try{
			// With no files, compression is skipped but the upload still runs, carrying only the
			// description.
			if(files!=null){
				for(int i=0;i<files.length;i++){
					Tools.compressImage4Chat(files[i]);
				}
				
			}
			
			op.sendRecPics(files,desc,new BaseHttpRespInvoker(this.context){
				protected void fail(HttpInvokeContext invokeContext) {
					if(invoker!=null)
					    invoker.notify(0, theRecId);
				}

				protected void netFail(
						HttpInvokeContext invokerContext) {
					if(invoker!=null)
						invoker.notify(0, theRecId);
				}
				protected void success(JSONObject ret,
						Map<String, String> invokeParams) {
					String res=ret.getString("retval");
					if("1".equals(res)){
						JSONArray fids=ret.getJSONArray("fids");
						
						IDbHelper db=DbHelper.getDb(true);
						try{
							
							SqlBuffer sql=SqlBuffer.build();
							sql.select("RECCONTENT").from("P_RECORD").where("SID",SpUtil.getUserId()).and("RECID",theRecId);
							String recContent=db.selectString(sql.toSql());
							MsgContent mc=new MsgContent();
							mc.parse(recContent);
							// oldFids[i] pairs with fids[i] by position, so the stored list must
							// hold at least as many names as the server returns.
							String[] oldFids=mc.getText().split(",");
							String cacheFilePath=XHDBaseApplication.getMyRecFilesPath();
							StringBuffer imageIds=new StringBuffer();
								for(int i=0;i<fids.size();i++){
									if(imageIds.length()>0) imageIds.append(",");
									imageIds.append(fids.getString(i));
									// 将本地缓存文件改名为服务器返回的文件id
									File f=new File(cacheFilePath,oldFids[i]);
									// Slashes in a server id become underscores for the local
									// name, e.g. "a/b.jpg" becomes "a_b.jpg".
									String fid2=fids.getString(i).replaceAll("/", "_");
									f.renameTo(new File(cacheFilePath,fid2));
									
									
							}
						    // The joined server ids replace the content as one image-type string,
						    // e.g. "f1,f2", and the upload's description is stored with it.
						    mc.setImageId(imageIds.toString());
						    mc.setDesc(desc);
						    sql.update("P_RECORD").set("RECCONTENT",mc.toJSONObject().toString());
						    sql.andSet("STATUS", "1").where("RECID", Integer.parseInt(theRecId));
						    db.execute(sql.toSql());
						    if(invoker!=null)
							   invoker.notify(1,theRecId);
						   }catch(Exception e){
							   if(invoker!=null)
								  invoker.notify(0,theRecId);
			
						   }finally{ 
							 db.close();
							
						   }
					}else{
						if(invoker!=null)
							invoker.notify(0, theRecId);
					}
					
				
				}
				
			});
		}catch(Exception ee){
			if(invoker!=null)
			    invoker.notify(0,theRecId);
		}
		
	}
	
	
}
