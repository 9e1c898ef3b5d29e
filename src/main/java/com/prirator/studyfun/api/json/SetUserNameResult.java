/*
 * Holds the token returned after setting a user name.
 */
package com.prirator.studyfun.api.json;

/**
 * 设置用户名结果
 */
public class SetUserNameResult {
	private String newToken;

	public String getNewToken() {
		return newToken;
	}

	public void setNewToken(String newToken) {
		this.newToken = newToken;
	}

}
