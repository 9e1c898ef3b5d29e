/*
 * Carries the outcome of an update check: release notes, download address, the newest version's
 * id, type and size, and whether an update is needed. The two constants are string status codes to
 * compare a server value against. Fields are set and read only through plain accessors, and none
 * of them checks its input.
 */
package com.prirator.studyfun.api.json;

/**
 * 检查升级
 */
public class CheckUpdateResult {
	/** 标准:1为强制更新，2为有新版本更新，否则为不需要更新 */
	public static final String UPDATE_ASK = "2";
	/**
	 * Both codes are strings, so a comparison must use equals on text, for example
	 * "1".equals(value), not a numeric compare.
	 */
	public static final String UPDATE_COERCE = "1";
	/** 更新说明 */
	private String remarksUpdate;
	/** 更新地址 */
	private String upgradeUrl;
	/** 最高版本的id */
	private String maxInforId;
	/** 最高版本的类型 */
	private String maxType;
	/** 最新版本的大小 */
	private int contentLength;
	/** 是否需要更新 */
	private boolean updateOrNot = false;

	public String getRemarksUpdate() {
		return remarksUpdate;
	}

	public void setRemarksUpdate(String remarksUpdate) {
		this.remarksUpdate = remarksUpdate;
	}

	public String getUpgradeUrl() {
		return upgradeUrl;
	}

	public void setUpgradeUrl(String upgradeUrl) {
		this.upgradeUrl = upgradeUrl;
	}

	public String getMaxInforId() {
		return maxInforId;
	}

	public void setMaxInforId(String maxInforId) {
		this.maxInforId = maxInforId;
	}

	public String getMaxType() {
		return maxType;
	}

	public void setMaxType(String maxType) {
		this.maxType = maxType;
	}

	/**
	 * Size is an int, so a value above Integer.MAX_VALUE (about 2 GB) cannot be stored here.
	 */
	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	/**
	 * Returns false until setUpdateOrNot(true) is called, because the field starts out false.
	 */
	public boolean isUpdateOrNot() {
		return updateOrNot;
	}

	public void setUpdateOrNot(boolean updateOrNot) {
		this.updateOrNot = updateOrNot;
	}

}
