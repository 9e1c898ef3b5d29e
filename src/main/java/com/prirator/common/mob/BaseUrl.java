/*
 * Base service addresses; callers choose among the R, P and local-network TEST constants.
 */
package com.prirator.common.mob;

public class BaseUrl {
	public final static String BASE_URL_R = "http://s.mobile-service.example/base";

	//测试
	public final static String BASE_URL_TEST = "http://192.168.16.254:7001/base";
	public final static String BASE_URL_P = "http://sp.mobile-service.example/base";
}
