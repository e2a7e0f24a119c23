/*
 * Serializable holder for one car's brand and series names, an initial letter, a numeric id and a
 * name, each set and read through plain getters and setters. It does no checks, so the strings
 * stay null and the id stays zero until they are set.
 */
package com.cyvitro.hudlite.bean;

import java.io.Serializable;

public class CarInfo implements Serializable{
	/**
	 * 车型：如 奥迪TT
	 */
	private String brand_name;
	
	/**
	 * 车系：车标  如 奥迪
	 */
	private String series_name;
	private String firstletter;
	/**
	 * 编号
	 */
	private int the_id;
	private String name;
	
	public String getBrand_name() {
		return brand_name;
	}
	
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}
	
	public String getSeries_name() {
		return series_name;
	}
	
	public void setSeries_name(String series_name) {
		this.series_name = series_name;
	}

	public String getFirstletter() {
		return firstletter;
	}

	public void setFirstletter(String firstletter) {
		this.firstletter = firstletter;
	}

	public int getThe_id() {
		return the_id;
	}

	public void setThe_id(int the_id) {
		this.the_id = the_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
	
}
