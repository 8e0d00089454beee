/*
 * Copies an object's instance fields into a map keyed by field name, using reflection.
 */
package cn.com.pelrovio.projectk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 对象 -> Map（字段名 -> 字段值），用于把 bean 作为参数发给服务器
 */
public class ObjUtils {

	public static Map<String, Object> obj2Map(Object obj) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Only fields declared on the runtime class are read, so inherited fields are not
		// included. Static and synthetic fields are skipped, and null values are stored as null.
		for (Field field : obj.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
				continue;
			}
			// Makes private fields readable. A field that still cannot be read is logged and left
			// out of the map.
			field.setAccessible(true);
			try {
				map.put(field.getName(), field.get(obj));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}
