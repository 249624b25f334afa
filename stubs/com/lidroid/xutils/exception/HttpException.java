/*
 * Stand-in for xUtils' com.lidroid.xutils.exception.HttpException (xUtils is not served by a
 * registry): a failed request, with the HTTP status as its code (0 when no response came).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int exceptionCode;

	public HttpException(int exceptionCode, String msg, Throwable cause) {
		super(msg, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
