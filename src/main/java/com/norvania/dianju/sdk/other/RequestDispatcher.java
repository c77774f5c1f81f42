/*
 * Runs one request as a BackgroundTask. runTask posts the body, parses the reply and its JSON
 * result, and packs everything into a Result. onResult then calls exactly one of the callback's
 * onException, onSuccess or onError. args must be the context, the BaseRequest and the
 * ApiCallback, in that order.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 全局请求分发：在后台线程发送请求、解析应答，再在主线程回调 ApiCallback
 */
public class RequestDispatcher<T> extends BackgroundTask {

	/**
	 * 一次请求的结果，从后台线程交给 onResult
	 */
	static class Result {
		/**
		 * Held as ApiCallback<Object> through an unchecked cast so that Result can carry any body
		 * type.
		 */
		ApiCallback<Object> callback;
		RequestInfo info;
		Object data;
		Object parsed;
		Exception exception;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object runTask(Object... args) {
		Context context = (Context) args[0];
		BaseRequest request = (BaseRequest) args[1];
		Result result = new Result();
		result.callback = (ApiCallback<Object>) args[2];
		try {
			HttpEntity entity = request.toHttpEntity();
			// A request that yields no entity reaches the caller through onException as a
			// PacketException.
			if (entity == null) {
				throw new PacketException("empty request");
			}
			result.info = new RequestInfo();
			result.info.rawData = post(SdkSettings.getInstance().getServerUrl(), entity);
			result.info.parse();
			// The result is read only when resultCode is OK; for other codes data stays null, and
			// onError receives null.
			if (result.info.resultCode == ErrorInfo.OK) {
				// callback.responseType tells Gson which type to build.
				result.data = new JsonHelper().fromJson(result.info.getResult(), result.callback.responseType);
				result.parsed = result.callback.onParse(result.data, result.info);
			}
		} catch (Exception e) {
			Logger.logException(this, e, "request failed: ", context.getPackageName());
			// Any failure ends here, whether from the network, packet parsing, JSON or the
			// callback's own onParse.
			result.exception = e;
		}
		return result;
	}

	@Override
	public void onResult(Object object, String tag) {
		Result result = (Result) object;
		if (result.exception != null) {
			result.callback.onException(result.exception);
		} else if (result.info.resultCode == ErrorInfo.OK) {
			result.callback.onSuccess(result.data, result.info, result.parsed);
		} else {
			result.callback.onError(result.data, result.info, result.info.resultCode);
		}
	}

	private byte[] post(String url, HttpEntity entity) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// The body is sent as raw bytes.
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = connection.getOutputStream();
			entity.writeTo(out);
			out.close();

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// The whole reply is read into memory in 4 KB chunks before RequestInfo.parse sees it.
			while ((count = in.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			in.close();
			return bos.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
