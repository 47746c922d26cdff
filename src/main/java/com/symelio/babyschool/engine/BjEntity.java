/*
 * Holds strings under keys "z", "jy" and "jb"; addZz appends to a comma-separated value, so adding
 * "a" then "b" stores "a,b".
 */
package com.symelio.babyschool.engine;

public class BjEntity extends BaseEntity {
	public void addZz(String zz){
		String _zz=getZz();
		if(_zz==null || "".equals(_zz))_zz=zz;
		else _zz+=","+ zz;
		setString("z",_zz);
	}
	public String getZz(){
		return getString("z");
	}
	public void setJyqk(String jyqk){
		setString("jy",jyqk);
	}
	public String getJyqk(){
		return getString("jy");
	}
	public void setJb(String jb){
		setString("jb",jb);
	}
	public String getJb(){
		return getString("jb");
	}
}
