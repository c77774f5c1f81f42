/*
 * Base for SDK managers. It registers a connectivity broadcast receiver, passes requests to the
 * shared static dispatcher, and builds the init payload of app credentials plus encrypted client
 * details. While callbackHandler is null, dispatch and dispatchDelayed do nothing.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Base64;

public abstract class BaseManager {	
	// 全局回调中间类
	static RequestDispatcher<?> callbackHandler;
	
	Object[] args;
	private ConnectivityReceiver receiver;	
	
	public synchronized void unregister(Context context) {
		try {
			if (receiver != null) {
				// Failures are swallowed, and receiver stays set if unregistering throws.
				context.unregisterReceiver(receiver);
				receiver = null;
			}
		} catch (Exception e) {}
	}
	
	protected synchronized void register(Context context) {
		if (receiver == null) {
			// The receiver is created once and reused on later registrations.
			receiver = new ConnectivityReceiver(this);
		}
		
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(receiver, filter);
		} catch (Exception e) {}
	}
	
	protected <T>void dispatch(Context context, BaseRequest request, ApiCallback<?> callback) {
		if (callbackHandler != null) {
			// A null tag gives each request its own name and runs it as repeatable. Context,
			// request and callback become the task args in that order.
			callbackHandler.startTask(null, context, request, callback);
		}
	}
	
	protected <T>void dispatchDelayed(Context context, BaseRequest request, int delay, ApiCallback<T> callback) {
		if (callbackHandler != null) {
			callbackHandler.postDelayedTask(delay, null, context, request, callback);			
		}
	}
	
	static InitResponse buildRequestInfo() {
		InitResponse response = new InitResponse(SdkSettings.getInstance().getAppId(), SdkSettings.getInstance().getAppKey());
		response.key = SdkSettings.getInstance().getEncryptKey();
		ClientInfo bean =  new ClientInfo();
		bean.channel = SdkSettings.getInstance().getChannel();
		bean.sdkVersion = SdkSettings.getInstance().getSdkVersion();
		bean.packageName = SdkSettings.getInstance().getPackageName();
		bean.versionName = SdkSettings.getInstance().getVersionName();
		bean.versionCode = SdkSettings.getInstance().getVersionCode();		
		String json = new JsonHelper().toJson(bean);
		try {
			// The ClientInfo JSON is encrypted with DataCipher and Base64-encoded without line
			// breaks. If this fails, the info is left unset but the credentials are still
			// returned.
			String result = new String(Base64.encode(DataCipher.encrypt(json.getBytes()), Base64.NO_WRAP));
			response.setInfo(result);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return response;
	}	
	
	protected void onEvent(Object... args) {}
	protected void setArgs(Object... args) {
		this.args = args;
	}
}
