/*
 * Plain mutable holder for four product and platform strings. Each field is null until its setter
 * is called, and nothing here checks the values.
 */
package com.prirator.common.mob;

/**
 * Product information sent with mobile-service requests.
 */
public class BaseInfoParams {
	/**
	 * No defaults are set, so a caller that sends these must fill all four first.
	 */
	private String productName;
	private String productVersion;
	private String productChannel;
	private String platformName;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public String getProductChannel() {
		return productChannel;
	}

	public void setProductChannel(String productChannel) {
		this.productChannel = productChannel;
	}

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}
}
