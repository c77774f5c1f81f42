/*
 * Base for answer packets: rawData is set first, then parse reads header and body from it, and
 * getResult reports the outcome.
 */
package com.norvania.dianju.sdk.other;

/**
 * 应答数据包基类：rawData 由 RequestDispatcher 填入，parse 解析包头和包体
 */
public abstract class BaseResponse {
	public byte[] rawData;

	public abstract void parse() throws PacketException;

	public abstract String getResult();
}
