package com.symelio.babyschool.biz;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.symelio.babyschool.engine.OpenProxyInvoker;
import com.symelio.babyschool.http.HttpClientUtil;
import com.symelio.babyschool.util.SpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class DownLoadRunnable implements Runnable{
	/**
	 * 并发最大5线程
	 */ 
	private final static ExecutorService downLoadThreads=Executors.newFixedThreadPool(5);
	private String msgId;
	private String fileId;
	private String saveFilePath;
	private String fileName;
	private Handler handler;
	
	public DownLoadRunnable(String msgId,String fileId,String saveFilePath,String fileName,Handler handler){
		this.msgId=msgId;
		this.fileId=fileId;
		this.saveFilePath=saveFilePath;
		this.handler=handler;
		this.fileName=fileName;
	}
	private static String TAG="downloader";
	public void run(){
		try{
			byte[] bts=null;
			if(fileId.startsWith("http://")){
				bts=HttpClientUtil.getBinary(fileId);
			}else{
				String url=SpUtil.getFileDownLoadUrl();
				if(!"".equals(url)){
					bts=HttpClientUtil.getBinary(url+fileId);
				}else{
					OpenProxyInvoker op=new OpenProxyInvoker();
					
					bts=op.getFile(fileId);
				}
			}
			
			// When no bytes come back, nothing is written and the handler gets no message.
			if(bts!=null){
				File f=new File(saveFilePath);
				// mkdirs also creates any missing parent directories of the target path.
				if(!f.exists()) f.mkdirs();
				
							FileOutputStream fi=new FileOutputStream(new File(f,fileName));
							try{
								fi.write(bts);
								fi.flush();
							}finally{
								fi.close();
							}
						if(handler!=null){
								// what is 1, and obj holds msgId, fileId and the directory path,
								// in that order.
								Message msg=handler.obtainMessage(1, new String[]{msgId,fileId,saveFilePath});
								msg.sendToTarget();
						
						}
						
				
			}
		}catch(Exception ee){
			// Any failure is only logged, so the handler is never told about it.
			Log.d(TAG, String.valueOf(ee.getMessage()));
		}
	}
	public void start(){
		downLoadThreads.submit(this);
	}
}
