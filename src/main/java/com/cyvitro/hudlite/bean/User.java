/*
 * Plain holder for a user's plate, icon, device id, display and mode, a key and a code version,
 * with one getter and setter per field. The fields are package-private and start null.
 */
package com.cyvitro.hudlite.bean;

public class User {

	/**
	 * 车牌
	 */
	String car_num;
	String icon;
	String android_device_id;
	String android_display;
	String android_mode;
	String d_key;
	String code_version;
	
	
	
	/**
	 * The accessor is named CarNum while the field is car_num, unlike the other accessors, which
	 * repeat their field names.
	 */
	public String getCarNum() {
		return car_num;
	}
	public void setCarNum(String car_num) {
		this.car_num = car_num;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getAndroid_device_id() {
		return android_device_id;
	}
	public void setAndroid_device_id(String android_device_id) {
		this.android_device_id = android_device_id;
	}
	public String getAndroid_display() {
		return android_display;
	}
	public void setAndroid_display(String android_display) {
		this.android_display = android_display;
	}
	public String getAndroid_mode() {
		return android_mode;
	}
	public void setAndroid_mode(String android_mode) {
		this.android_mode = android_mode;
	}
	public String getD_key() {
		return d_key;
	}
	public void setD_key(String d_key) {
		this.d_key = d_key;
	}
	public String getCode_version() {
		return code_version;
	}
	public void setCode_version(String code_version) {
		this.code_version = code_version;
	}

	
	
	
}
