package com.symelio.babyschool.biz;

import android.content.Context;

import com.symelio.babyschool.dbutil.CommonVO;

/**
 * Builds the local row of a child's class from a joined class.
 */
public class SchoolClassHelper {

	/**
	 * classVo carries "clzid", "schid" and "clztitle" (plus "schooltitle", "year", "skks", "n" of
	 * the join-code lookup). The row has "clzid", "schid", "title" and "mode".
	 */
	public static CommonVO toMyClass(Context context, String mode, CommonVO classVo) {
		CommonVO myClass = new CommonVO();
		myClass.setString("clzid", classVo.getString("clzid"));
		myClass.setString("schid", classVo.getString("schid"));
		myClass.setString("title", classVo.getString("clztitle"));
		myClass.setString("mode", mode);
		return myClass;
	}
}
