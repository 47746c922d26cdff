/*
 * Wraps a lazily created row list; count and get treat a never-filled list as empty, and
 * out-of-range indexes give null or are ignored instead of throwing.
 */
package com.symelio.babyschool.dbutil;

import java.util.ArrayList;
import java.util.List;

public class VOList {
	protected List<CommonVO> lst;
	public  void add(CommonVO vo)
	{
		if(lst==null)lst=new ArrayList<CommonVO>();
		lst.add(vo);
	}
	public int count()
	{
		return (lst==null)?0:lst.size();
	}
	public CommonVO get(int i)
	{
		return (i<this.count() && i>=0)?lst.get(i):null;
	}
	public void delete(int i)
	{
		if(i<this.count() && i>=0)
			lst.remove(i);
	}
}
