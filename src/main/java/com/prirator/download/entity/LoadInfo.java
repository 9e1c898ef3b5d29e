/*
 * Immutable totals for one download task. The url is stored, but only the two sizes have getters.
 */
package com.prirator.download.entity;

/**
 * 一个下载任务的总大小和已完成大小
 */
public class LoadInfo {
	private int fileSize;// 文件大小
	private int completeSize;// 已完成大小
	private String url;// 下载地址

	public LoadInfo(int fileSize, int completeSize, String url) {
		this.fileSize = fileSize;
		this.completeSize = completeSize;
		this.url = url;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getCompleteSize() {
		return completeSize;
	}
}
