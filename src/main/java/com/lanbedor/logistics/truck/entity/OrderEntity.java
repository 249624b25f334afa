/*
 * Serializable holder for one order listing with public fields only, combining shipper and
 * consignee details, quote and item counts, the chosen carrier and a status.
 */
package com.lanbedor.logistics.truck.entity;

import java.io.Serializable;

public class OrderEntity implements Serializable{

	public long id;
	public String number;
	public long shipperId;
	public String shipperName;
	public String shipperPhone;
	public String shipperCompany;
	public String shipperAddress;
	public long shipperAddressId;
	public String shipperAddressStreet;
	public long consigneeAddressId;
	public String consigneeName;
	public String consigneePhone;
	public String consigneeCompany;
	public String consigneeAddress;
	public String consigneeAddressStreet;
	
	/* 总重量 */
	public int totalWeight;
	public int fitCarrierCount;
	/* 报价数量 */
	public int quoteCount;
	/* 选中车主id */
	public long carrierId;
	public int status;
	/**
	 * updateDate and pickupDate are Long wrappers, so they stay null when unset, while the int
	 * counts default to 0.
	 */
	public Long updateDate;
	public int refundStatus;
	
	public Long pickupDate;
	public int orderItemCount;	/* 货物明细种数 */
	public int orderItemWeightCount;	/* 货物明细总公斤数 */
	
}
