/*
 * A thin wrapper over a single Gson instance; fromJson takes a reflect Type, so generic targets
 * such as lists can be read.
 */
package com.norvania.dianju.sdk.other;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON 转换
 */
public class JsonHelper {
	private final Gson gson = new Gson();

	public String toJson(Object object) {
		return gson.toJson(object);
	}

	public <T> T fromJson(String json, Type type) {
		return gson.fromJson(json, type);
	}
}
