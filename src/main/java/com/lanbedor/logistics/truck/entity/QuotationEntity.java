package com.lanbedor.logistics.truck.entity;

import java.io.Serializable;

public class QuotationEntity implements Serializable{

	public String consigneeAddress;
	/* 订单未选中车主数 */
	public int counters;
	/* 订单ID */
	public int id;
	/* 订单号 */
	public String number;
	public long orderId;
	/* 运费 */
	public int payCarriage;
	/* 取货时间 */
	public Long pickupDate;
	/* 起始地已省略市区 */
	public String shipperAddress;
	public String shipperPhone;
	public String shippername;
	/*
	 * 报价单状态
    CARRIER_UNSELECTED:10
    CARRIER_SELECTED:20
    OUT_OF_TIME:30
    CARRIER_CANCELED:40
	 */
	public int status;
	/* 总公斤数 */
	public int totalWeight;
}
