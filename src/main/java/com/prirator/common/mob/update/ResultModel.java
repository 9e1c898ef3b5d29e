/*
 * Keeps the update reply as public raw strings, including updateOrNot and contentLength.
 */
package com.prirator.common.mob.update;

/**
 * 保存更新返回结果
 * 
 */
public class ResultModel {
	public String updateOrNot;
	public String maxType;
	public String remarksUpdate;
	public String upgradeUrl;
	public String contentLength;
}
