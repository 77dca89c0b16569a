/*
 * Stand-in for the SAF framework class cn.salesuite.saf.route.Router: maps url patterns such as
 * "gid/:gid/name/:name" to activities and opens them, each ":name" segment becoming a String extra.
 */
package cn.salesuite.saf.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

public class Router {

	private static final Router instance = new Router();

	private Context context;
	private final Map<String, Class<? extends Activity>> routes =
			new LinkedHashMap<String, Class<? extends Activity>>();

	public static Router getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void map(String pattern, Class<? extends Activity> activityClass) {
		routes.put(pattern, activityClass);
	}

	/**
	 * Starts the activity whose pattern has as many segments as the url and the same literal
	 * segments; the url's other segments go into the intent under the pattern's ":name"s.
	 */
	public void open(String url) {
		String[] parts = url.split("/", -1);
		for (Map.Entry<String, Class<? extends Activity>> route : routes.entrySet()) {
			String[] segments = route.getKey().split("/");
			if (segments.length != parts.length) {
				continue;
			}
			Intent intent = new Intent(context, route.getValue());
			boolean matches = true;
			for (int i = 0; i < segments.length && matches; i++) {
				if (segments[i].startsWith(":")) {
					intent.putExtra(segments[i].substring(1), parts[i]);
				} else {
					matches = segments[i].equals(parts[i]);
				}
			}
			if (matches) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			}
		}
		throw new IllegalArgumentException("No route for " + url);
	}
}
