/*
 * Event kinds used in reports. Each constant has an explicit code starting at 1, which is one
 * above its ordinal.
 */
package com.norvania.dianju.sdk.other;

/**
 * 汇报事件类型
 */
public enum EventType {
	WALL_OPEN(1),
	WALL_CLOSED(2),
	APP_DETAIL_OPEN(3),
	APP_DETAIL_CLOSE(4),
	FULLSCREEN_OPEN(5),
	FULLSCREEN_DISPLAY(6),
	FULLSCREEN_DISPLAY_END(7),
	FULLSCREEN_CLICK(8),
	FULLSCREEN_CLOSED(9),
	FETCH_FULL_AD(10),
	FULL_AD_RES_DOWNLOAD(11),
	REQUSET_WALL_AD(12),
	REQUSET_FULL_AD(13),
	REQUSET_BANNER_AD(14);

	public final int code;

	EventType(int code) {
		this.code = code;
	}
}
