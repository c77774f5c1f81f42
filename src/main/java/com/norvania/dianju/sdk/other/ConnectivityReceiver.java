/*
 * Passes each broadcast it receives, with its context and intent, to the BaseManager given at
 * construction; it keeps no state and does no filtering of its own.
 */
package com.norvania.dianju.sdk.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络变化广播，交给注册它的 BaseManager 处理。
 */
class ConnectivityReceiver extends BroadcastReceiver {
	private final BaseManager manager;

	ConnectivityReceiver(BaseManager manager) {
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		manager.onEvent(context, intent);
	}
}
