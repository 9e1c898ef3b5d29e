package com.prirator.studyfun.api.json;

/**
 * 推送账号绑定结果（字段不读取）
 */
public class BoundAccountResult {
}
