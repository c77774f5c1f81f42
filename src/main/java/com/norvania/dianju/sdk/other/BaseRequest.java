/*
 * Base for request packets; each subclass turns itself into the HTTP entity sent as the request
 * body.
 */
package com.norvania.dianju.sdk.other;

import org.apache.http.HttpEntity;

/**
 * 请求数据包基类，toHttpEntity 给出要发送的字节
 */
public abstract class BaseRequest {
	public abstract HttpEntity toHttpEntity();
}
