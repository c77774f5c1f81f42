/*
 * Sends the SDK's requests to the ad server and reports each ad request made. Each call builds an
 * AdRequest with a numeric command, fills in its body and passes it with an ApiCallback to
 * dispatch, which comes from BaseManager. init loads SdkSettings, creates callbackHandler if it is
 * absent and, when no client id is stored, asks the server for one. The wall, full-screen and
 * banner requests share sendAdRequest and differ only in ad type and paging. showFullAd chains a
 * full-screen request to opening DianJuActivity.
 */
package com.norvania.dianju.sdk.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.text.TextUtils;

import com.norvania.dianju.sdk.DianJuActivity;

import java.io.ByteArrayOutputStream;

/**
 * 广告请求管理
 * 
 */
public class AdRequestManager extends BaseManager {

	/**
	 * Created lazily by getInstance, which is synchronized so that two threads cannot create two
	 * instances.
	 */
	private static AdRequestManager instance;

	/**
	 * 获取AdRequestManager实例
	 * 
	 * @return AdRequestManager实例
	 */
	public static synchronized AdRequestManager getInstance() {
		if (instance == null)
			instance = new AdRequestManager();
		return instance;
	}

	private AdRequestManager() {

	}

	/**
	 * 初始化SDK，由宿主应用在主线程调用一次：读取配置，创建请求分发器，没有客户端ID时向服务器申请
	 * 
	 * @param context
	 *            Context实例
	 */
	public void init(Context context) {
		SdkSettings.getInstance().load(context);
		if (callbackHandler == null) {
			callbackHandler = new RequestDispatcher<Object>();
		}
		// The client id from the 1001 reply is saved only when data is non-null; while none is
		// stored, every call to init sends the request again.
		if (TextUtils.isEmpty(SdkSettings.getInstance().getClientId())) {
			AdRequest request = new AdRequest((short) 1001);
			request.setClientId("");
			request.setBody(context, buildRequestInfo());
			dispatch(context, request, new ApiCallback<InitResponse>() {
				@Override
				public void onSuccess(InitResponse data, RequestInfo result, Object args) {
					if (data != null) {
						SdkSettings.getInstance().setClientId(data.clientId);
					}
				}
			});
		}
	}

	/**
	 * 获取分享墙广告
	 * 
	 * @param context
	 *            Context实例
	 * @param offset
	 *            投放位置
	 * @param page
	 *            请求页号
	 * @param apiCallback
	 *            回调对象
	 */
	public void requestWallAd(Context context, int offset, int page,
			ApiCallback<AdListResponse> apiCallback) {
		// Wall ads use type 3 with pages of 10.
		sendAdRequest(context, 3, offset, page, 10, apiCallback);
		// The report is sent on every call, apart from the callback.
		reportRequest(context, EventType.REQUSET_WALL_AD);
	}

	/**
	 * 获取插屏广告
	 * 
	 * @param context
	 *            Context实例
	 * @param apiCallback
	 *            回调对象
	 */
	public void requestFullAd(Context context,
			ApiCallback<AdListResponse> apiCallback) {
		// Type 2, offset 0, page 1 and one ad per page.
		sendAdRequest(context, 2, 0, 1, 1, apiCallback);
		reportRequest(context, EventType.REQUSET_FULL_AD);
	}

	/**
	 * 准备并显示插屏广告：请求一条插屏广告，在后台线程取得它的图标和图片，再打开全屏页；没有广告或请求失败时什么也不打开
	 * 
	 * @param context
	 *            Context实例
	 */
	public void showFullAd(final Context context) {
		requestFullAd(context, new ApiCallback<AdListResponse>() {
			@Override
			public Object onParse(AdListResponse data, RequestInfo result) {
				// onSuccess casts its third argument to AdInfo and opens nothing when it is null,
				// so an empty reply returns null here.
				if (data == null || data.ads == null || data.ads.isEmpty()) {
					return null;
				}
				AdInfo ad = data.ads.get(0);
				// FullScreenAdView takes the icon from the image cache and decodes the picture's bytes.
				ImageLoader.getInstance().getBitmap(ad.appIconUrl, true);
				// Only the first ad is used. The picture is re-encoded as PNG, which ignores the
				// quality of 100, and stored with its byte length; if the bitmap is null, the ad
				// goes out without bytes.
				Bitmap picture = ImageLoader.getInstance().getBitmap(ad.fullScreenUrl, true);
				if (picture != null) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					picture.compress(CompressFormat.PNG, 100, bytes);
					ad.adBitMapBytes = bytes.toByteArray();
					ad.adBitMapSize = ad.adBitMapBytes.length;
				}
				return ad;
			}

			@Override
			public void onSuccess(AdListResponse data, RequestInfo result, Object ad) {
				if (ad != null) {
					Intent intent = new Intent(context, DianJuActivity.class);
					intent.putExtra("com.norvania.dianju.intent.action.key", "com.norvania.dianju.intent.action.fullscreen");
					intent.putExtra("com.norvania.dianju.extra.adDetailInfo", (AdInfo) ad);
					// Starting an activity from a context that is not an Activity, such as the
					// application context, requires FLAG_ACTIVITY_NEW_TASK.
					if (!(context instanceof Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 获取Banner广告
	 * 
	 * @param context
	 *            Context实例
	 * @param apiCallback
	 *            回调对象
	 */
	public void requestBannerAd(Context context,
			ApiCallback<AdListResponse> apiCallback) {
		sendAdRequest(context, 1, 0, 1, 1, apiCallback);
		reportRequest(context, EventType.REQUSET_BANNER_AD);
	}

	/**
	 * 获取广告列表
	 * 
	 * @param context
	 *            Context实例
	 * @param type
	 *            广告类型
	 * @param offset
	 *            投放位置
	 * @param page
	 *            请求页号
	 * @param pageSize
	 *            一页广告数量
	 */
	private void sendAdRequest(Context context, int type, int offset, int page,
			int pageSize, ApiCallback<AdListResponse> apiCallback) {
		AdRequest request = new AdRequest((short) 1004);
		AdListResponse response = new AdListResponse();
		response.type = type;
		// Values are clamped: a negative offset becomes 0, and page or pageSize below 1 becomes 1,
		// so page 0 with size 10 goes out as page 1, size 10.
		response.offset = offset > 0 ? offset : 0;
		response.page = page > 1 ? page : 1;
		response.pageSize = pageSize > 1 ? pageSize : 1;
		// The session key is the device id with the download manager's suffix appended.
		response.sessionKey = DeviceInfo.getInstance().getDeviceId(context)
				+ DownloadManager.getInstance().getSessionSuffix();
		request.setBody(context, response);
		dispatch(context, request, apiCallback);
	}

	/**
	 * 请求详情
	 * 
	 * @param context
	 * @param adId
	 *            广告ID
	 * @param apiCallback
	 *            回调对象
	 */
	public void requestAdDetail(Context context, String adId,
			ApiCallback<AdInfo> apiCallback) {
		// Command 1005 carries a body with only adId filled in.
		AdRequest request = new AdRequest((short) 1005);
		AdInfo info = new AdInfo();
		info.adId = adId;
		request.setBody(context, info);
		dispatch(context, request, apiCallback);
	}

	/**
	 * 汇报请求
	 * 
	 * @param context
	 *            Context实例
	 * @param eventType
	 *            事件类型
	 */
	private void reportRequest(Context context, EventType eventType) {
		// The report carries only the event's code.
		ReportData applicationReport = new ReportData(eventType.code);
		ReportManager.getInstance().send(context, applicationReport);
	}
}
