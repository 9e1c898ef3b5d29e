/*
 * Result of checking a registration code: a key plus a nested user holding only a real name.
 */
package com.prirator.studyfun.api.json;

/**
 * 注册码校验结果
 */
public class RegistCodeResult {
	private String registKey;
	private User user;

	public String getRegistKey() {
		return registKey;
	}

	public void setRegistKey(String registKey) {
		this.registKey = registKey;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Static, so it can be built without an outer instance. getUser may return null.
	 */
	public static class User {
		private String userRealName;

		public String getUserRealName() {
			return userRealName;
		}

		public void setUserRealName(String userRealName) {
			this.userRealName = userRealName;
		}
	}

}
