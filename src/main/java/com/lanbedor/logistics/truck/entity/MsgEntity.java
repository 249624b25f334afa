/*
 * Serializable holder for one message record with public fields only; the two date fields are Long
 * wrappers and can be null.
 */
package com.lanbedor.logistics.truck.entity;

import java.io.Serializable;

public class MsgEntity implements Serializable{
	public long id;
	public String title;
	public String content;
	public String host;
	public int status;
	public int source;//来源 
	public int type;
	public int receiverType;
	public long receiverId;
	public int businessType;
	public long businessId;
	public String event;
	public Long createDate;
	public Long updateDate;

}
