/*
 * Base class for API callbacks. Its constructor reads the concrete type argument T of the subclass
 * through reflection into responseType, so responses can be parsed into T. A subclass that extends
 * it without a type argument throws at construction.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ApiCallback<T> {
	public final Type responseType;
	
	public void onStart(Context context, AdRequest request) {}	
	public abstract void onSuccess(T data, RequestInfo result, Object args);	
	public Object onParse(T data, RequestInfo result) {
		return null;
	}
	
	public void onError(T data, RequestInfo result, ErrorInfo errorCode) {}	
	public void onException(Exception e) {}
	
	// 底层反射机制实现
    public ApiCallback() {
        Class<?> subclass = getClass();
        responseType = resolveType(subclass);
    }

    private Type resolveType(Class<?> subclass) {
        Type superClass = subclass.getGenericSuperclass();
        // A raw superclass gives a plain Class here, with no type argument to read.
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }

        // Reads the first argument of the direct superclass only.
        Type type = ((ParameterizedType) superClass).getActualTypeArguments()[0];

        return TypeUtils.resolve(type);
    }
}
