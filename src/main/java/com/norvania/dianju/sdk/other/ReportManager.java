/*
 * Singleton that wraps a ReportData in request 1006 and hands it to BaseManager.dispatch. send
 * returns nothing, and the success handler does nothing.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;

/**
 * 事件汇报管理
 */
public class ReportManager extends BaseManager {
	private static ReportManager instance;

	private final ApiCallback<ReportData> callback = new ApiCallback<ReportData>() {
		@Override
		public void onSuccess(ReportData data, RequestInfo result, Object args) {
		}
	};

	/**
	 * synchronized, so callers on different threads all share one instance.
	 */
	public static synchronized ReportManager getInstance() {
		if (instance == null)
			instance = new ReportManager();
		return instance;
	}

	private ReportManager() {
	}

	public void send(Context context, ReportData data) {
		AdRequest request = new AdRequest((short) 1006);
		request.setBody(context, data);
		dispatch(context, request, callback);
	}
}
