/*
 * Body of event report 1006. The short constructor carries only the event type, the longer one
 * ties the event to a task and an ad, and duration is assigned directly.
 */
package com.norvania.dianju.sdk.other;

/**
 * 事件汇报包体（1006），duration 以毫秒计
 */
public class ReportData extends RequestBean {
	public int eventType;
	public String taskId;
	public String adId;
	public int duration;

	public ReportData(int eventType) {
		this.eventType = eventType;
	}

	public ReportData(int eventType, String taskId, String adId) {
		this(eventType);
		this.taskId = taskId;
		this.adId = adId;
	}
}
