/*
 * Holds app-wide constants and mutable static state shared across screens: server paths, the
 * current user's profile fields, forwarding selections, voice recording settings and share flags.
 */
package com.symelio.babyschool.app;

import com.symelio.babyschool.entity.FriendEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 放常量的
 */
public class Constantss {
	public static final String AMR_FILE = ".amr";// 语音内容

	public static String BASE_URL = "http://app.school.example/jxtmobile";// 服务器头

	public static String IMAGE_URL = "http://203.0.113.10:8080//wkapp/upload";// 图片上传服务器路径


	public static String TEST_IMAGE;// 下载测试图片
	
	public static String	 Age	=	"";	//	年龄 
	public static String	 UserName	=	"";	//	姓名 
	public static String	 UserId	=	"";	//	用户标识 
	public static String	 Ret	=	"";	//	返回码 
	public static String	 Gender	=	"";	//	性别 
	public static String	 MD5Pass	=	"";	//	签名 
	
	public static final String DB_NAME = "wenetjxt";

	/**
	 * Global selection state shared by screens; SearchChoiceAdapter changes count on each toggle
	 * and never resets it.
	 */
	public static List<FriendEntity> selectList = new ArrayList<FriendEntity>();// 选择的转发的人
	public static int count = 0;//转发时选择的个数
	public static boolean is_first = true;//转发的不进行覆盖封装
	public static String receivers2 = "";// 批量转发时使用
	public static String receiversName = "";// 批量转发时使用
	public static String personid = "";// 转发时使用
	
	public static boolean is_canSend  = true;//语音时 防止发送录音时间太短
	public static int jishi  = 60;//语音时使用
	public static int host_h  = 0;

	public static Boolean is_add_ima  = false;//是否添加添加升班小朋友
	public static Boolean is_refuse_home	=	false;//	分享到家园 
	public static Boolean is_refuse_growup	=	false;//	分享到成长记录 


	/**
	 * Image path used by MoreAdapter's share requests.
	 */
	public final static String FILE_NAME = "share.jpg";
	/**
	 * Matches the shortest text inside square brackets, so "[smile]" captures "smile".
	 */
	public static String bqZz = "\\[(.*?)\\]";//表情转义的正则
}
