package com.norvania.dianju.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvania.dianju.sdk.other.AppStateHandler;
import com.norvania.dianju.sdk.other.DefaultAppStateHandler;

/**
 * Receives application state broadcasts and passes them on to a handler.
 */
public class AppStateReceiver extends BroadcastReceiver {

	/**
	 * Each receiver instance creates its own handler, so no handler state is shared between
	 * instances.
	 */
	private AppStateHandler handler = new DefaultAppStateHandler();

	@Override
	public void onReceive(Context context, final Intent intent) {
		// Runs on the main thread; the broadcast is not finished until handle returns.
		handler.handle(context, intent);
	}

}
