/*
 * Wraps a reflected Type in a Gson TypeToken and returns the type that token holds.
 */
package com.norvania.dianju.sdk.other;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class TypeUtils {
	/**
	 * 返回类型的规范形式，供 Gson 解析使用
	 */
	public static Type resolve(Type type) {
		return TypeToken.get(type).getType();
	}
}
