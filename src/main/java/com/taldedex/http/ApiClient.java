package com.taldedex.http;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.taldedex.app.YiqiApp;
import com.taldedex.domain.User;
import com.taldedex.utils.CacheUtils;
import com.taldedex.utils.JsonUtils;
import com.taldedex.utils.Md5Utils;

import org.apache.http.Header;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * All calls to the API server. Callbacks run on the thread that created the handler, the UI
 * thread. Each call carries the stored login token when there is one.
 */
public class ApiClient {

	/**
	 * Shared by every call except sendGetWithTimeout, so its settings apply to all of them.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		// loopj gives all calls of its client one HttpContext; httpclient 4.5's steps (unlike the
		// platform's) read the connection from it, so of two calls at once one may take the
		// other's released connection. Each call gets a context of its own over the shared one.
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	/**
	 * The token as an "Authorization: Bearer" header; null when no token is stored.
	 */
	private static Header[] getHeaders() {
		String token = User.currentUser().token;
		if (token == null) {
			return null;
		}
		return new Header[] { new BasicHeader("Authorization", "Bearer " + token) };
	}

	/**
	 * Bodies go as JSON; a null body sends none.
	 */
	private static StringEntity getEntity(JSONObject json) {
		if (json == null) {
			return null;
		}
		return new StringEntity(json.toJSONString(), ContentType.APPLICATION_JSON);
	}

	public static void sendGet(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		// A null Context ties the request to no screen, so loopj's cancelRequests for a Context
		// never reaches it.
		client.get(null, url, getHeaders(), params, handler);
	}

	/**
	 * A client of its own, so the timeout (in seconds) applies to this call only. There are no
	 * retries, so the handler hears of a failure once the timeout has passed.
	 */
	public static void sendGetWithTimeout(String url, RequestParams params, AsyncHttpResponseHandler handler, int timeout) {
		AsyncHttpClient timeoutClient = new AsyncHttpClient();
		// Seconds to milliseconds for connect and socket: 15 gives 15000. Values over 2147483
		// overflow int.
		timeoutClient.setTimeout(timeout * 1000);
		// Zero retries. The second argument is loopj's pause between retries, so it has no effect
		// here.
		timeoutClient.setMaxRetriesAndTimeout(0, timeout * 1000);
		timeoutClient.get(null, url, getHeaders(), params, handler);
	}

	public static void sendPost(Context context, String url, JSONObject json, AsyncHttpResponseHandler handler) {
		// The content type is left null so the JSON entity's own header is sent.
		client.post(context, url, getHeaders(), getEntity(json), null, handler);
	}

	public static void sendPut(Context context, String url, JSONObject json, AsyncHttpResponseHandler handler) {
		client.put(context, url, getHeaders(), getEntity(json), null, handler);
	}

	/**
	 * A DELETE carries no body; every caller passes null for json.
	 */
	public static void sendDelete(Context context, String url, JSONObject json, AsyncHttpResponseHandler handler) {
		// json is dropped here: loopj's delete with headers sends no entity.
		client.delete(context, url, getHeaders(), handler);
	}

	/**
	 * Keeps the JSON of url for cacheDays, on disk and in the session under the returned key,
	 * Md5Utils.md5(url). A fresh disk copy is put into the session at once; otherwise the session
	 * is filled when the GET succeeds, and the disk copy is written too. The handler, when given,
	 * also gets the GET's response.
	 */
	public static String getCachedJson(final String url, RequestParams params, int cacheDays, final AsyncHttpResponseHandler handler) {
		// The key hashes url only, so calls that differ just in params share one entry.
		final String key = Md5Utils.md5(url);
		String json = CacheUtils.getCache(key, cacheDays);
		if (json != null) {
			// On a fresh copy no request is made and handler is never called. Callers read the
			// session by the returned key.
			YiqiApp.getAppInstance().session.put(key, json);
		} else {
			sendGet(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String json = JsonUtils.decodeUtf8(responseBody);
					// The session is filled before handler runs, so the handler can already read
					// it by key.
					YiqiApp.getAppInstance().session.put(key, json);
					CacheUtils.putCache(key, json);
					if (handler != null) {
						handler.onSuccess(statusCode, headers, responseBody);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (handler != null) {
						handler.onFailure(statusCode, headers, responseBody, error);
					}
				}
			});
		}
		// Returned at once. On a miss the session entry exists only after a successful GET, and
		// never after a failure.
		return key;
	}
}
