/*
 * Stand-in for the SAF framework class cn.salesuite.saf.eventbus.EventBus: delivers each posted
 * object, on the main thread, to the @Subscribe methods of registered objects whose parameter type
 * accepts it.
 */
package cn.salesuite.saf.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

	private final CopyOnWriteArrayList<Subscriber> subscribers =
			new CopyOnWriteArrayList<Subscriber>();
	private Handler mainHandler;

	public void register(Object target) {
		unregister(target);
		for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java."); c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
					method.setAccessible(true);
					subscribers.add(new Subscriber(target, method));
				}
			}
		}
	}

	public void unregister(Object target) {
		for (Subscriber s : subscribers) {
			if (s.target == target) {
				subscribers.remove(s);
			}
		}
	}

	public void post(final Object event) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(event);
			return;
		}
		synchronized (this) {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				deliver(event);
			}
		});
	}

	private void deliver(Object event) {
		for (Subscriber s : subscribers) {
			// A handler may unregister others (a screen closing) while this event is delivered.
			if (s.method.getParameterTypes()[0].isInstance(event) && subscribers.contains(s)) {
				try {
					s.method.invoke(s.target, event);
				} catch (InvocationTargetException e) {
					Throwable cause = e.getCause();
					if (cause instanceof RuntimeException) {
						throw (RuntimeException) cause;
					}
					if (cause instanceof Error) {
						throw (Error) cause;
					}
					throw new RuntimeException(cause);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	private static class Subscriber {
		final Object target;
		final Method method;

		Subscriber(Object target, Method method) {
			this.target = target;
			this.method = method;
		}
	}
}
