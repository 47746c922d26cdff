/*
 * Two global mutable flags for first launch and new messages.
 */
package com.symelio.babyschool.app;

/**
 * 全局配置类
 */
public class DConfig {

	/** 是否是第一次进入程序 */
	public static boolean is_first_oncreat = true;

	public static boolean is_new_msg = false;

}
