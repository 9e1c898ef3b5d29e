/*
 * A country with its phone prefix, made Serializable so instances can be written with Java
 * serialization.
 */
package com.prirator.studyfun.api.json;

import java.io.Serializable;

/**
 * 国家及其手机区号
 */
public class CountryResult implements Serializable {
	/**
	 * Keep this unchanged when fields change compatibly, or older serialized copies fail to read.
	 */
	private static final long serialVersionUID = 1L;
	private String countryName;
	private String mobilePhoneCode;
	/**
	 * False until set. It is the only field that is not a string.
	 */
	private boolean selected;

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getMobilePhoneCode() {
		return mobilePhoneCode;
	}

	public void setMobilePhoneCode(String mobilePhoneCode) {
		this.mobilePhoneCode = mobilePhoneCode;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
