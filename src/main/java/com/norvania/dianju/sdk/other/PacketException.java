/*
 * Checked exception for a packet that cannot be built or parsed; RequestDispatcher throws it for
 * an empty request.
 */
package com.norvania.dianju.sdk.other;

/**
 * 数据包解析异常
 */
public class PacketException extends Exception {
	public PacketException(String message) {
		super(message);
	}
}
