/*
 * Serializable holder pairing one vehicle's record with its list of transport directions, both
 * defined as inner classes with public fields only. Because Vehicle and TransportDirections are
 * non-static inner classes, each instance holds a reference to an enclosing TruckEntity, and
 * serializing one also writes that outer object.
 */
package com.lanbedor.logistics.truck.entity;

import java.io.Serializable;
import java.util.List;

public class TruckEntity implements Serializable{

	public Vehicle vehicle;
	public List<TransportDirections> transportDirections;
	
	public class Vehicle implements Serializable{
		public int companyId;
		/*(账号表)创建时间*/
		public Long createDate;
		/*(账号表)account表的id*/
		public int driverId;
		/*(账号表)司机证件号*/
		public String driverIdCard;
		/*(账号表)司机名字*/
		public String driverName;
		/*(账号表)司机手机号*/
		public String driverPhone;
		/*(车型关联表,车牌不能重复)发动机号*/
		public String engineNumber;
		/*(车型关联表,车牌不能重复)车架号*/
		public String frameNumber;
		/*(车型关联表,车牌不能重复)高*/
		public int height;
		/*(车型关联表,车牌不能重复)ID*/
		public int id;
		public List<String> imgs;
		/*(车型关联表,车牌不能重复)额定载重*/
		public int loadCapacity;
		/*(车型关联表,车牌不能重复)长*/
		public int longness;
		/*车型关联表,车牌不能重复)车型id*/
		public int modelId;
		/*车型关联表,车牌不能重复)车型名*/
		public String modelName;
		/*(车型关联表,车牌不能重复)车牌号*/
		public String plateNumber;
		/*(账号表)修改时间*/
		public Long updateDate;
		public String vehicleLicense;
		/*(车型关联表,车牌不能重复)宽*/
		public int width;
		
	}

	public class TransportDirections implements Serializable{
		public int carrierId;
		public int carrierType;
		/*(运输管理表,一条路线)创建时间*/
		public Long createDate;
		/**
		 * fromId is a numeric id while fromName holds the place as text; toId and toName pair the
		 * same way.
		 */
		public int fromId;
		/*(运输管理表,一条路线)起始地*/
		public String fromName;
		/*(运输管理表,一条路线)ID*/
		public int id;
		/*(运输管理表,一条路线)目的地*/
		public int toId;
		public String toName;
		/*(运输管理表,一条路线)修改时间*/
		public Long updateDate;

	}

}
