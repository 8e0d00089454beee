// Stand-in for xUtils 2 (com.lidroid.xutils): names the column of an entity field (without it
// DbUtils uses the field's name).
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	/**
	 * No defaultValue element here, unlike xUtils.
	 */
	String column();
}
