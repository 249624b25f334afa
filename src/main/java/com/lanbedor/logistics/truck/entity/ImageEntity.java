/*
 * Holds one image tile's server address, local file path and add-placeholder flag, as a
 * serializable value with plain getters and setters.
 */
package com.lanbedor.logistics.truck.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 一张图片：上传后的地址、本地裁剪后的路径，或者添加图片的占位对象。
 * equals is left as identity: the lists find and remove one tile by reference.
 */
public class ImageEntity implements Serializable {
	private String url;// 服务器地址
	private String localUrl;// 本地路径
	/**
	 * Transient, so a serialized and restored copy comes back with this field null, while the
	 * address and path survive.
	 */
	private transient Bitmap bitmap;
	private boolean add;// 是否是添加图片的占位对象

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}
}
