/*
 * Static maps shared process-wide by the download code: state is keyed by file name, while
 * completeSizes and fileSizes are keyed by download URL.
 */
package com.prirator.download.entity;

import java.util.HashMap;

/**
 * 下载记录内存
 */
public class DownloadMemory {

	public static HashMap<String, Integer> state = new HashMap<String, Integer>();// 下载状态
	public static HashMap<String, Integer> completeSizes = new HashMap<String, Integer>();// 下载的文件长度
	public static HashMap<String, Integer> fileSizes = new HashMap<String, Integer>();// 文件大小

}
