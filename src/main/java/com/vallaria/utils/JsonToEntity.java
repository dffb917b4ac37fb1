/*
 * Copies values between JSON and plain objects by reflection. jsonToEntity fills each declared
 * field from the JSON key of the same name, and fills fields whose names contain "array" with
 * lists of a second class read from a JSON array of objects. entityToJson writes public fields
 * back out as quoted strings.
 */
package com.vallaria.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class JsonToEntity {

	/**
	 * Json 转 实体对象
	 * 
	 * @param jObj
	 *            jsonObject对象
	 * @param cls
	 *            转成实体对象的类类型
	 * @param szSubClassName
	 *            实体对象内，List <对象>包含的对象名
	 * @return
	 */
	public static <E> E jsonToEntity(JSONObject jObj,
			Class<E> cls, String szSubClassName) {

		// cls and the sub class are built with newInstance, so both need a reachable no-argument
		// constructor; any exception that leaves this block makes the method return null.
		try {
			// 由类类型创建对象
			E ele = cls.newInstance();
			// 获取对象内的属性集合
			Field[] fields = ele.getClass().getDeclaredFields();
			// arrayList中单个对象的类类型
			Class<?> c = null;
			// arrayList中单个对象类内的属性集合
			Field[] subFields = null;
			if (!TextUtils.isEmpty(szSubClassName)) {
				c = Class.forName(szSubClassName);
				subFields = c.getDeclaredFields();
			}
			// 逐个赋值
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				String szFieldName = field.getName();
				// A field named arrayGoods reads the key Goods. When no sub class name was given,
				// such fields stay unset.
				if (szFieldName.startsWith("array")) {
					// 如果包含ArrayList就处理数组赋值
					if (c == null) {
						continue;
					}
					JSONArray jArray = jObj.optJSONArray(szFieldName.replace(
							"array", ""));
					if (jArray != null) {
						ArrayList<Object> als = new ArrayList<Object>();
						for (int j = 0; j < jArray.length(); j++) {
							JSONObject jSubObj = jArray.optJSONObject(j);
							// 创建单个对象
							Object objSubClass = c.newInstance();

							// get throws on a missing key, and set failures are not caught inside
							// this loop, so one bad element makes the whole call return null.
							for (int k = 0; k < subFields.length; k++) {
								Field subField = subFields[k];
								String szSubFieldName = subField.getName();
								subField.set(objSubClass, jSubObj
										.get(szSubFieldName));
							}
							als.add(objSubClass);
							try {
								field.set(ele, als);
							} catch (Exception e) {
								continue;
							}
						}
					}
				} else {
					// opt gives null for a missing key. Setting null on a primitive field, a value
					// of the wrong type or an inaccessible field throws, and that field keeps its
					// default.
					Object obj = jObj.opt(szFieldName);
					try {
						field.set(ele, obj);
					} catch (Exception e) {
						continue;
					}

				}
			}
			return ele;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * entity数据 转 json
	 * 
	 * @param obj
	 *            需要解析的实体对象
	 * @return 
	 */
	public static <T> String entityToJson(T obj) {
		
		String szJson = "{";

		// getFields includes inherited public fields and no non-public ones.
		Field[] fields = obj.getClass().getFields();
		try {
			for (Field f : fields) {
				// Every value is written as a string: a field n holding 5 becomes "n":"5", and
				// null becomes an empty string.
				szJson += String.format("\"%s\":%s,",f.getName(), JSONObject.quote(getSafeString(f.get(obj))));
			}
			// Drops the comma after the last pair; with no fields there is none.
			if (szJson.endsWith(",")) {
				szJson = szJson.substring(0, szJson.length() - 1);
			}
			szJson += "}";
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return szJson;
	}

	private static String getSafeString(Object obj)

	{

		return obj != null ? obj.toString() : "";
	}

}
