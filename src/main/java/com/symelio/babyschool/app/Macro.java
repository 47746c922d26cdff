/*
 * Builds server URLs and the inner host list from string resources through the application
 * instance. The static fields are filled when the class first loads, so the application must exist
 * by then.
 */
package com.symelio.babyschool.app;

import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.XHDBaseApplication;

/**
 * @描述	                 关于一些可能在项目中不易修改的变量
 * 
 */
public class Macro 
{
	/**
	 * 是否为云易云平台
	 */
	public static boolean IS_YEY = true;
	//智慧中牛在本地上传图片的服务器
	public static String ZSZN_URL = getXYServerUrl() + "/statics/first/";
	/**
	 * Computed once at class load; later calls to getXYServerUrl read the resource again.
	 */
	public static String TSYC_URL = getXYServerUrl() + "/statics/texp/";
	
	
	/** 内网服务器地址的数组 */
	public static String[] INNER_HOSTS = getInnerHosts();
	
	public static String getXYServerUrl(){
    	return XHDBaseApplication.getTheApp().getResources().getString(R.string.webappserverurl);
    }
    
    public static String getWXY_URL(){
    	return XHDBaseApplication.getTheApp().getResources().getString(R.string.webappserverurl) + "/wxy";
    }
    
    public static String[] getInnerHosts(){
    	// Splits on commas without trimming, so "a, b" gives "a" and " b".
    	return XHDBaseApplication.getTheApp().getResources().getString(R.string.innerhosts).split(",");
    }
}
