/*
 * Body of init request 1001. appId and appKey are set at construction and info through setInfo.
 */
package com.norvania.dianju.sdk.other;

/**
 * 初始化请求包体（1001），应答带回 clientId
 */
public class InitResponse extends RequestBean {
	public String appId;
	public String appKey;
	public String key;
	public String info;
	public String clientId;

	public InitResponse(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
