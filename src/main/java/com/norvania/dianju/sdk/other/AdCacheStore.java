/*
 * Keeps one AdInfo per appId in a process-wide singleton, ordered from oldest save to newest, so
 * trimTo drops the oldest entries first; every method synchronizes on the one instance.
 */
package com.norvania.dianju.sdk.other;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 内存里的广告缓存，按 appId 存放，越晚存入越新。
 */
public class AdCacheStore {
	private static AdCacheStore instance;
	private final LinkedHashMap<String, AdInfo> ads = new LinkedHashMap<String, AdInfo>();

	private AdCacheStore() {}

	public static synchronized AdCacheStore getInstance() {
		if (instance == null) {
			instance = new AdCacheStore();
		}
		return instance;
	}

	public synchronized void cacheAds(List<AdInfo> list) {
		for (AdInfo ad : list) {
			saveAd(ad);
		}
	}

	public synchronized void saveAd(AdInfo ad) {
		if (ad == null) {
			return;
		}
		// 先移除，再放入，使它成为最新的一项
		ads.remove(ad.appId);
		ads.put(ad.appId, ad);
	}

	public synchronized AdInfo findCachedAd(String appId) {
		return ads.get(appId);
	}

	/** 只留最新的 n 项 */
	public synchronized void trimTo(int n) {
		// Iteration runs oldest first: with five entries and n = 3, the two oldest go. An n of
		// zero or less empties the map.
		Iterator<String> it = ads.keySet().iterator();
		while (ads.size() > n && it.hasNext()) {
			it.next();
			it.remove();
		}
	}
}
