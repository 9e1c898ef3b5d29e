/*
 * Two image file ids as strings. Either may be null if absent.
 */
package com.prirator.studyfun.api.json;

/**
 * 图片文件id：type0 原图，type2 缩略图
 */
public class ImageResult {
	private String type0;
	private String type2;

	public String getType0() {
		return type0;
	}

	public void setType0(String type0) {
		this.type0 = type0;
	}

	public String getType2() {
		return type2;
	}

	public void setType2(String type2) {
		this.type2 = type2;
	}

}
