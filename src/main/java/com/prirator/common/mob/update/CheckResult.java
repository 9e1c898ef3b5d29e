/*
 * Serializable holder for the outcome of an update check: whether to update, notes, download URL,
 * type, an id and the APK size.
 */
package com.prirator.common.mob.update;

import java.io.Serializable;

public class CheckResult implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * String codes for the update type, coerce and ask; nothing in this class uses them.
	 */
	public static final String UPDATE_COERCE = "1";
	public static final String UPDATE_ASK = "2";
	
	/**
	 * Defaults to false, so a result that is never filled in reports no update.
	 */
	private boolean updateOrNot = false;
	private String remarksUpdata;
	private String upgradeUrl;
	private String maxInforId;
	private String maxType;
	private int apkSize;

	public boolean isUpdateOrNot() {
		return updateOrNot;
	}

	public void setUpdateOrNot(boolean updateOrNot) {
		this.updateOrNot = updateOrNot;
	}

	public String getRemarksUpdata() {
		return remarksUpdata;
	}

	public void setRemarksUpdata(String remarksUpdata) {
		this.remarksUpdata = remarksUpdata;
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

	public int getApkSize() {
		return apkSize;
	}

	public void setApkSize(int apkSize) {
		this.apkSize = apkSize;
	}
	
	

}
