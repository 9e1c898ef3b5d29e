/*
 * A user's profile, with all text fields as strings and the face picture as an ImageResult of two
 * file ids. mobilePhoneCode is the country prefix that goes with userMobilePhone, the same field
 * name CountryResult uses.
 */
package com.prirator.studyfun.api.json;

/**
 * 用户资料
 */
public class UserProfileResult {
	private String userName;
	private String userRealName;
	private String className;
	private String schoolName;
	private String userEmail;
	private String userMobilePhone;
	/**
	 * Shown or edited together with userMobilePhone.
	 */
	private String mobilePhoneCode;
	/** 头像 */
	private ImageResult userFace;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserMobilePhone() {
		return userMobilePhone;
	}

	public void setUserMobilePhone(String userMobilePhone) {
		this.userMobilePhone = userMobilePhone;
	}

	public String getMobilePhoneCode() {
		return mobilePhoneCode;
	}

	public void setMobilePhoneCode(String mobilePhoneCode) {
		this.mobilePhoneCode = mobilePhoneCode;
	}

	public ImageResult getUserFace() {
		return userFace;
	}

	public void setUserFace(ImageResult userFace) {
		this.userFace = userFace;
	}

}
