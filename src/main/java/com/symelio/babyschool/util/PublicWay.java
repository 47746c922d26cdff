package com.symelio.babyschool.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the picker screens: how many pictures may be chosen, and the picker
 * activities that have been opened.
 */
public class PublicWay {
	public static List<Activity> activityList = new ArrayList<Activity>();

	public static int num = 9;// 可选图片的最大张数
}
