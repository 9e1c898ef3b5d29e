/*
 * Result of a login: a token and user id as strings, plus an int type.
 */
package com.prirator.studyfun.api.json;

/**
 * 登录结果
 */
public class LoginResult {
	private String token;
	private String userId;
	/** 1为需要设置用户名 */
	private int type;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
