/*
 * Holds a pushed message's title, content and business type, exposed through getters only.
 */
package com.lanbedor.logistics.truck.entity;

/**
 * 推送下来的自定义消息
 */
public class PushMsgEntity {
	private String title;
	private String content;
	private int businessType;// 0:系统消息 1:订单消息

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getBusinessType() {
		return businessType;
	}
}
