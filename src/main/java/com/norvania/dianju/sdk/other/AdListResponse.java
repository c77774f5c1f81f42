/*
 * Serves as both the wall request, carrying type, offset, page, pageSize and sessionKey, and its
 * answer, whose ads list holds that page.
 */
package com.norvania.dianju.sdk.other;

import java.util.List;

/**
 * 广告列表：请求时带分页字段，应答时带 ads
 */
public class AdListResponse extends RequestBean {
	public int type;
	public int offset;
	public int page;
	public int pageSize;
	public String sessionKey;
	public List<AdInfo> ads;
}
