/*
 * Base for background business commands: execute hands the command to Tools.asychInvoke, and run
 * calls the subclass's rn, so any Throwable rn throws stops inside run and never reaches the
 * caller.
 */
package com.symelio.babyschool.biz;

import com.symelio.babyschool.util.SpUtil;
import com.symelio.babyschool.util.Tools;

/**
 * biz层命令的基类
 */
public abstract class BizCommand implements Runnable {
	/**
	 * 用户登录
	 */
	public static final int CMD_USERLOGIN=1;
	
	/**
	 * 通知消息更新
	 */
	public static final int CMD_LISTNEWMSGS=2;
	
	/**
	 * 处理服务器端推动的数据
	 */
	public static final int CMD_HANDLEDBDATA=3;
	
	/**
	 * 运行命令
	 */
	public final void execute(){
		Tools.asychInvoke(this);
	}
	public final void run(){
		try{
			rn();
		}catch(Throwable e){}
	}
	protected abstract void rn();
	public abstract int getCmdId();
	/**
	 * Uses the user id stored by SpUtil as the current sid.
	 */
	protected String getCurSid(){
		return SpUtil.getUserId();
		
	}
	



}
