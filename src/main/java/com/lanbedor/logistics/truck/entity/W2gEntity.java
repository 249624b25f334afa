/*
 * Pairs one route row's on-screen views (its start and destination text views and its delete
 * button) with the province, city and area id chosen for each end. The three values per end have
 * the same shape as what ChooseAreaPager hands its AreaCallBack. Every field starts null or zero
 * until its setter runs.
 */
package com.lanbedor.logistics.truck.entity;

import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 一条期望线路（想去的地方）：界面上的起止地控件、删除按钮，以及省、市名和地区id
 */
public class W2gEntity {
	private int id;
	private TextView src;// 出发地
	private TextView des;// 目的地
	private ImageButton ibDel;
	/**
	 * Stays 0 until setSrcAddressId runs; desAddressId behaves the same way for the destination.
	 */
	private long srcAddressId;
	private long desAddressId;
	private String srcCity;
	private String desCity;
	private String srcProvince;
	private String desProvince;

	public W2gEntity(int id) {
		this.id = id;
	}

	public TextView getSrc() {
		return src;
	}

	public void setSrc(TextView src) {
		this.src = src;
	}

	public TextView getDes() {
		return des;
	}

	public void setDes(TextView des) {
		this.des = des;
	}

	public ImageButton getIbDel() {
		return ibDel;
	}

	public void setIbDel(ImageButton ibDel) {
		this.ibDel = ibDel;
	}

	public long getSrcAddressId() {
		return srcAddressId;
	}

	public void setSrcAddressId(long srcAddressId) {
		this.srcAddressId = srcAddressId;
	}

	public long getDesAddressId() {
		return desAddressId;
	}

	public void setDesAddressId(long desAddressId) {
		this.desAddressId = desAddressId;
	}

	public String getSrcCity() {
		return srcCity;
	}

	public void setSrcCity(String srcCity) {
		this.srcCity = srcCity;
	}

	public String getDesCity() {
		return desCity;
	}

	public void setDesCity(String desCity) {
		this.desCity = desCity;
	}

	public String getSrcProvince() {
		return srcProvince;
	}

	public void setSrcProvince(String srcProvince) {
		this.srcProvince = srcProvince;
	}

	public String getDesProvince() {
		return desProvince;
	}

	public void setDesProvince(String desProvince) {
		this.desProvince = desProvince;
	}
}
