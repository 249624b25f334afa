/*
 * Gson target for the login response; SPUtils reads passportId from it.
 */
package com.lanbedor.logistics.truck.entity;

/**
 * 登录接口(/api/user/login)返回的数据
 */
public class LoginEntity {

	/** 登录令牌 */
	public String token;
	/** 通行证id, 用来换取用户id */
	public String passportId;

	public String getToken() {
		return token;
	}
}
