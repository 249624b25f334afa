/*
 * Stand-in for xUtils' com.lidroid.xutils.http.ResponseInfo (xUtils is not served by a
 * registry): the result of a successful request.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
