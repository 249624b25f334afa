/*
 * Serializable holder with public fields for one pushed goods source; the address ids are int
 * while id is long, and pickupDate is a Long that may be null.
 */
package com.lanbedor.logistics.truck.entity;

import java.io.Serializable;

/**
 * 推送货源 Entity
 */
public class GoodsEntity implements Serializable{

	public String consigneeAddress;
	public int consigneeAddressId;
	public String consigneeAddressStreet;
	public long id;
	public String number;
	public int orderItemCount;
	public int orderItemWeightCount;
	public Long pickupDate;
	public int quoteCount;
	public String shipperAddress;
	public int shipperAddressId;
	public int status;
	public int type;	 /*货物类型(1:固定车型,2:不固定车型)*/
	
}
