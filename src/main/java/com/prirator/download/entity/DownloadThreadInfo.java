/*
 * Immutable record of the byte range one download thread handles and how much of it is done.
 * Dao.getInfos builds it from columns in the same order as the constructor arguments.
 */
package com.prirator.download.entity;

/**
 * 一个下载线程负责的区间记录
 */
public class DownloadThreadInfo {
	private int thread_num;// 第几个线程
	private int start_pos;// 开始位置
	/**
	 * All positions are int, so offsets past Integer.MAX_VALUE (about 2 GiB) cannot be stored.
	 */
	private int end_pos;// 结束位置
	private int completeSize;// 已完成大小
	private String url;// 下载地址

	public DownloadThreadInfo(int thread_num, int start_pos, int end_pos, int completeSize, String url) {
		this.thread_num = thread_num;
		this.start_pos = start_pos;
		this.end_pos = end_pos;
		this.completeSize = completeSize;
		this.url = url;
	}

	public int getThread_num() {
		return thread_num;
	}

	public int getStart_pos() {
		return start_pos;
	}

	public int getEnd_pos() {
		return end_pos;
	}

	public int getCompleteSize() {
		return completeSize;
	}

	public String getUrl() {
		return url;
	}
}
