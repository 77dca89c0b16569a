/*
 * Stand-in for the SAF framework class cn.salesuite.saf.http.rest.UrlBuilder: adds UTF-8
 * URL-encoded query parameters to a base url.
 */
package cn.salesuite.saf.http.rest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlBuilder {

	private final String url;
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public UrlBuilder(String url) {
		this.url = url;
	}

	/**
	 * A later value replaces an earlier one of the same key; a null value leaves the key out.
	 */
	public UrlBuilder parameter(String key, String value) {
		parameters.put(key, value);
		return this;
	}

	public UrlBuilder parameter(String key, int value) {
		return parameter(key, String.valueOf(value));
	}

	/**
	 * The base url followed by "?k=v&k2=v2", or by "&k=v..." when it already holds a query.
	 */
	public String buildUrl() {
		StringBuilder sb = new StringBuilder(url);
		char separator = url.indexOf('?') >= 0 ? '&' : '?';
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			if (parameter.getValue() == null) {
				continue;
			}
			sb.append(separator).append(encode(parameter.getKey())).append('=')
					.append(encode(parameter.getValue()));
			separator = '&';
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			// %20 rather than "+" for a space, which every query decoder reads as a space.
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
