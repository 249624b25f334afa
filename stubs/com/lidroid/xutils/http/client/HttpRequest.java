/*
 * Stand-in for xUtils' com.lidroid.xutils.http.client.HttpRequest (xUtils is not served by a
 * registry): only the nested HttpMethod enum, with the method the app sends.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
