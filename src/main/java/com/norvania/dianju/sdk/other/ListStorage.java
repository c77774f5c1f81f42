/*
 * Persists a list of plain objects into a SharedPreferences file named by tag and rebuilds them by
 * reflection. save flattens each object's declared fields with toMap and writes each non-null
 * Long, String, Integer, Boolean or Float value under the key "fieldName:hashCode"; values of
 * other types are dropped. load groups keys by the part after the colon and fills one fresh
 * instance of the given class per group through its no-argument constructor. Loaded order follows
 * HashMap iteration, not the saved order.
 */
package com.norvania.dianju.sdk.other;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 自定义数据List存储类 警告:1.不能进行基类的多态操作 2.不要在自定义数据类中使用Static成员变量
 * 
 * 
 */
public class ListStorage extends DataStore {
	@Override
	public boolean save(Context context, String tag, List<?> list,
			Object... args) {
		SharedPreferences.Editor editor = context.getSharedPreferences(tag,
				Context.MODE_PRIVATE).edit();
		// The whole file is cleared first, so each save replaces the previous list.
		editor.clear();

		for (Object object : list) {
			Map<String, Object> map = toMap(object);
			if (map == null) {
				continue;
			}
			Set<String> keys = map.keySet();
			for (String name : keys) {
				Object value = map.get(name);
				if (value == null) {
					continue;
				}
				Class<?> type = value.getClass();
				// Example: a field count in an object whose hashCode is 12345 becomes
				// "count:12345". List items need distinct hash codes, since equal codes make their
				// entries share keys.
				String key = name + ":" + object.hashCode();
				// These wrapper classes are final, so each check matches only that exact type.
				if (type.isAssignableFrom(Long.class)) {
					editor.putLong(key, ((Long) value).longValue());
				} else if (type.isAssignableFrom(String.class)) {
					editor.putString(key, (String) value);
				} else if (type.isAssignableFrom(Integer.class)) {
					editor.putInt(key, ((Integer) value).intValue());
				} else if (type.isAssignableFrom(Boolean.class)) {
					editor.putBoolean(key, ((Boolean) value).booleanValue());
				} else if (type.isAssignableFrom(Float.class)) {
					editor.putFloat(key, ((Float) value).floatValue());
				}
			}
		}
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	public <T> List<T> load(Context context, String tag, Class<T> clz,
			Object... args) {
		List<T> list = new ArrayList<T>();
		Map<String, ?> map = context.getSharedPreferences(tag,
				Context.MODE_PRIVATE).getAll();

		Map<String, HashMap<String, Object>> listMap = new HashMap<String, HashMap<String, Object>>();
		Set<String> keySet = map.keySet();
		for (String key : keySet) {
			// Keys that do not split into exactly two parts, such as a field name containing
			// another colon, are ignored.
			String[] str = key.split(":");
			if (str == null || str.length != 2) {
				continue;
			}
			String name = str[0];
			String objKey = str[1];
			Object value = map.get(key);
			HashMap<String, Object> objMap = listMap.get(objKey);
			if (objMap == null) {
				objMap = new HashMap<String, Object>();
				listMap.put(objKey, objMap);
			}
			objMap.put(name, value);
		}

		for (HashMap<String, Object> objMap : listMap.values()) {
			T newObj;
			try {
				// Needs an accessible no-argument constructor; if there is none, that object is
				// lost.
				newObj = clz.newInstance();
				Set<String> set = objMap.keySet();
				for (String fieldName : set) {
					Object value = objMap.get(fieldName);
					// Only fields declared in clz itself are found, not inherited ones. A key with
					// no field that can be set is skipped; the object keeps the other values. Only
					// InstantiationException is logged.
					try {
						Field field = newObj.getClass().getDeclaredField(fieldName);
						if (field == null) {
							continue;
						}
						field.setAccessible(true);
						field.set(newObj, value);
					} catch (NoSuchFieldException e) {
					} catch (IllegalAccessException e) {
					}
				}
				list.add(newObj);
			} catch (IllegalAccessException e) {
			} catch (InstantiationException e) {
				Logger.logError(this, e.getMessage());
			} catch (SecurityException e) {
			}
		}

		return list;
	}

	/**
	 * 对象转换为Map
	 * 
	 * @param object
	 *            需要转换的Java对象
	 * @return 如果对象为空，返回 NULL
	 */
	public static Map<String, Object> toMap(Object object) {
		if (object == null) {
			return null;
		}

		Map<String, Object> map = null;
		// getDeclaredFields covers the object's own class only, static fields included, so
		// inherited fields are not saved.
		Field[] fields = object.getClass().getDeclaredFields();
		if (fields != null) {
			map = new HashMap<String, Object>();

			for (Field field : fields) {
				field.setAccessible(true);
				try {
					map.put(field.getName(), field.get(object));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}
}
