package com.lanbedor.logistics.truck.entity;

import java.io.Serializable;
import java.util.List;

public class TruckListEntity implements Serializable{

	public String address; // 公司地址
	public Long createDate; // 创建时间
	public String driverName; // 司机名
	public long id;
	/**
	 * May be null when absent.
	 */
	public List<String> img; // 照片
	public int longness; // 长
	public String modelName; // 车型名，Z-3位等
	public String phone; // 司机手机
	public String plateNumber; // 车牌号
	public int status; // 记录状态，010001-有效状态
	/**
	 * A String here, unlike the int type fields on other entities.
	 */
	public String type; // 车辆类型，K-4位等
	public Long updateDate;// 更新时间
	 
	
}
