package com.symelio.babyschool.biz;

/**
 * How a child's class was joined; stored in P_CHILD_CLASS.MODE.
 */
public class ToolsEx {
	/**
	 * Joined by the parent with the class's join code (家校班).
	 */
	public static final String MODE_JSB = "jsb";
}
