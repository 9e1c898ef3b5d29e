/*
 * Immutable record of a finished download. Dao.insertFileState stores its three values as one row.
 */
package com.prirator.download.entity;

/**
 * 已下载完成的文件记录
 */
public class FileState {
	private String fileName;// 文件名
	private String url;// 下载地址
	/**
	 * An int, so the size is limited to Integer.MAX_VALUE bytes.
	 */
	private int fileSize;// 文件大小

	public FileState(String fileName, String url, int fileSize) {
		this.fileName = fileName;
		this.url = url;
		this.fileSize = fileSize;
	}

	public String getFileName() {
		return fileName;
	}

	public String getUrl() {
		return url;
	}

	public int getFileSize() {
		return fileSize;
	}
}
