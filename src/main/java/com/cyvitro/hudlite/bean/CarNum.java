/*
 * Holds one plate string and whether it is selected. The selected flag starts false.
 */
package com.cyvitro.hudlite.bean;

public class CarNum {
	/**
	 * 车牌
	 */
	private String num;
	/**
	 * 是否选中
	 */
	private boolean selected;
	
	public String getNum() {
		return num;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setNum(String num) {
		this.num = num;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
