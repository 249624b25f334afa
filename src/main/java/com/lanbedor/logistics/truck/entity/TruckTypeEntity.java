package com.lanbedor.logistics.truck.entity;

import java.io.Serializable;

/**
 * 车辆类型
 */
public class TruckTypeEntity implements Serializable{

	public String code;
	public long id;
	/**
	 * 对应的图片的key值。 同时跟据key值获取对应的图片详情url
	 */
	public String img;
	public String name;
	/**
	 * Both dates are boxed and may be null.
	 */
	public Long createDate;
	public Long updateDate;
}
