/*
 * Holds one plate entry: plate number, region name, a user object id, a selection flag and a
 * display number. Each is read and written through plain accessors with no checks.
 */
package com.cyvitro.hudlite.bean;

public class Limit{
	/**
	 * 车牌号码
	 */
	private String car_num;
	/**
	 * 车牌地区名
	 */
	private String province;
	private String user_objId;
	/**
	 * 是否选中 默认false
	 */
	boolean check;
	/**
	 *添加完车牌，但是后台报限 的车牌 为数字 
	 *也可以用来显示
	 */
	private String select_num;
	
	public String getSelect_num() {
		return select_num;
	}

	public void setSelect_num(String select_num) {
		this.select_num = select_num;
	}

	public String getCar_num() {
		return car_num;
	}

	public void setCar_num(String car_num) {
		this.car_num = car_num;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getUser_objId() {
		return user_objId;
	}

	public void setUser_objId(String user_objId) {
		this.user_objId = user_objId;
	}
	
	
}
