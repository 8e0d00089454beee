// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): view injection.
// Sets the @ViewInject fields by findViewById and wires the @OnClick methods, over the class
// and its superclasses up to the framework's.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(View view) {
		inject(view, view, null);
	}

	public static void inject(Activity activity) {
		inject(activity, null, activity);
	}

	public static void inject(Object handler, View view) {
		inject(handler, view, null);
	}

	private static View find(View root, Activity activity, int id) {
		return root != null ? root.findViewById(id) : activity.findViewById(id);
	}

	private static void inject(final Object handler, View root, Activity activity) {
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					View v = find(root, activity, inject.value());
					if (v != null) {
						try {
							field.setAccessible(true);
							field.set(handler, v);
						} catch (IllegalAccessException e) {
							// The error is thrown here, unlike xUtils, which logs it and goes on
							// to the next field.
							throw new RuntimeException(e);
						}
					}
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick == null) {
					continue;
				}
				method.setAccessible(true);
				for (int id : onClick.value()) {
					View v = find(root, activity, id);
					if (v != null) {
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View clicked) {
								try {
									method.invoke(handler, clicked);
								} catch (IllegalAccessException e) {
									throw new RuntimeException(e);
								} catch (InvocationTargetException e) {
									throw new RuntimeException(e.getCause());
								}
							}
						});
					}
				}
			}
		}
	}
}
