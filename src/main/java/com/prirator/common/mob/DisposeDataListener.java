package com.prirator.common.mob;

/**
 * 自定义监听器用于处理网络结果回调
 *  
 */
public interface DisposeDataListener {
	/**请求成功回调事件处理*/
	public void onSuccess(Object responseObj);
	
	/**请求失败回调事件处理*/
	public void onFailure(Object reasonObj);
 
}
