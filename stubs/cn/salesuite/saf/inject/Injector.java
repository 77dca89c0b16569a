/*
 * Stand-in for the SAF framework class cn.salesuite.saf.inject.Injector: fills @InjectView,
 * @InjectViews and @InjectExtra fields and binds @OnClick / @OnItemClick methods of activities,
 * dialogs, view holders, fragments and @InflateLayout views.
 */
package cn.salesuite.saf.inject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.salesuite.saf.inject.annotation.InflateLayout;
import cn.salesuite.saf.inject.annotation.InjectExtra;
import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.InjectViews;
import cn.salesuite.saf.inject.annotation.OnClick;
import cn.salesuite.saf.inject.annotation.OnItemClick;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Injector {

	/**
	 * Views come from the activity's content; extras from its intent. Every view must exist.
	 */
	public static void injectInto(Activity activity) {
		inject(activity, activity.getWindow().getDecorView(), true);
		Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
		if (extras == null) {
			return;
		}
		for (Class<?> c = activity.getClass(); isOwn(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectExtra extra = field.getAnnotation(InjectExtra.class);
				if (extra == null) {
					continue;
				}
				String key = extra.key().length() > 0 ? extra.key() : field.getName();
				Object value = extras.get(key);
				if (value != null) {
					set(field, activity, value);
				}
			}
		}
	}

	public static void injectInto(Dialog dialog) {
		inject(dialog, dialog.getWindow().getDecorView(), true);
	}

	/**
	 * Views are looked up under root; click ids missing from root are skipped.
	 */
	public static void injectInto(Object target, View root) {
		inject(target, root, false);
	}

	/**
	 * Makes a new T(context), inflates its @InflateLayout into it and injects its views.
	 */
	public static <T extends ViewGroup> T build(Context context, Class<T> clazz) {
		T view;
		try {
			view = clazz.getConstructor(Context.class).newInstance(context);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Cannot create " + clazz.getName(), e.getCause());
		} catch (Exception e) {
			throw new RuntimeException("Cannot create " + clazz.getName(), e);
		}
		InflateLayout layout = clazz.getAnnotation(InflateLayout.class);
		if (layout != null) {
			LayoutInflater.from(context).inflate(layout.id(), view, true);
		}
		injectInto(view, view);
		return view;
	}

	private static void inject(final Object target, View root, boolean clicksRequired) {
		Context context = root.getContext();
		for (Class<?> c = target.getClass(); isOwn(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectView injectView = field.getAnnotation(InjectView.class);
				if (injectView != null) {
					int id = injectView.id();
					if (id == 0) {
						id = context.getResources().getIdentifier(field.getName(), "id",
								context.getPackageName());
					}
					set(field, target, find(root, id, field.getName()));
				}
				InjectViews injectViews = field.getAnnotation(InjectViews.class);
				if (injectViews != null) {
					int[] ids = injectViews.ids();
					Object views = Array.newInstance(field.getType().getComponentType(), ids.length);
					for (int i = 0; i < ids.length; i++) {
						Array.set(views, i, find(root, ids[i], field.getName()));
					}
					set(field, target, views);
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick onClick = method.getAnnotation(OnClick.class);
				if (onClick != null) {
					method.setAccessible(true);
					for (int id : onClick.id()) {
						View view = clicksRequired ? find(root, id, method.getName()) : root.findViewById(id);
						if (view == null) {
							continue;
						}
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								call(method, target, v);
							}
						});
					}
				}
				OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
				if (onItemClick != null) {
					method.setAccessible(true);
					for (int id : onItemClick.id()) {
						View view = clicksRequired ? find(root, id, method.getName()) : root.findViewById(id);
						if (view == null) {
							continue;
						}
						((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View v, int position, long rowId) {
								call(method, target, parent, v, position, rowId);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * The app's own classes: the walk up the class tree stops at the platform's.
	 */
	private static boolean isOwn(Class<?> c) {
		return c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java.");
	}

	private static View find(View root, int id, String name) {
		View view = id == 0 ? null : root.findViewById(id);
		if (view == null) {
			throw new RuntimeException("No view found for " + name);
		}
		return view;
	}

	private static void set(Field field, Object target, Object value) {
		field.setAccessible(true);
		try {
			field.set(target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Cannot set " + field.getName(), e);
		}
	}

	/**
	 * Calls the handler with as many of the listener's arguments as it declares.
	 */
	private static void call(Method method, Object target, Object... args) {
		Object[] passed = new Object[method.getParameterTypes().length];
		System.arraycopy(args, 0, passed, 0, passed.length);
		try {
			method.invoke(target, passed);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(method.getName() + " failed", cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Cannot call " + method.getName(), e);
		}
	}
}
