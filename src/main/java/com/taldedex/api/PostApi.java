/*
 * Static request builders for posts in a group, their zan entries and their comments. Each fills
 * an ApiUrls template with an id, adds paging or field parameters where needed, and sends the
 * request through ApiClient to the given callback.
 */
package com.taldedex.api;

import android.content.Context;

import cn.salesuite.saf.http.rest.UrlBuilder;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taldedex.config.ApiUrls;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;

public class PostApi {

	/**
	 * Fetches 20 comments starting at offset from, sorted by "+id" so the oldest come first; for
	 * example, from=40 asks for positions 40 to 59.
	 */
	public static void listComments(int from, long id, BaseResponseHandler callback) {

		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.quanCommentsUrl, id));
		url.parameter("fields", "comments");
		url.parameter("from", from);
		url.parameter("size", 20);
		url.parameter("sort", "+id");
		ApiClient.sendGet(url.buildUrl(), null, callback);
	}

	public static void deletePost(Context context, int quanId, AsyncHttpResponseHandler callback) {

		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.quanUrl, quanId));
		ApiClient.sendDelete(context, url.buildUrl(), null, callback);
	}

	/**
	 * createZan and deleteZan use the same quanZansUrl, one as a POST and the other as a DELETE,
	 * neither with a body.
	 */
	public static void createZan(Context context, long id, AsyncHttpResponseHandler callback) {

		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.quanZansUrl, id));
		ApiClient.sendPost(context, url.buildUrl(), null, callback);
	}

	public static void listPosts(Context context, String id, int from, AsyncHttpResponseHandler callback) {

		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.groupQuansUrl, id));
		url.parameter("fields", "zanUserInfo,commentNumber");
		url.parameter("from", from);
		url.parameter("size", 20);
		// Sorted by "-id", newest first, the opposite order to listComments.
		url.parameter("sort", "-id");
		url.parameter("isVerify", "Y");
		// Callers track the next offset (from + 20) themselves.
		ApiClient.sendGet(url.buildUrl(), null, callback);
	}

	public static void createComment(Context context, String quanId, String comment, String images, BaseResponseHandler callback) {

		// quanId fills the same quanCommentsUrl template that listComments fills.
		String url = new UrlBuilder(String.format(ApiUrls.quanCommentsUrl, quanId)).buildUrl();
		JSONObject entity = new JSONObject();
		entity.put("comment", comment);
		// images is sent as one string, in whatever format the caller has built.
		entity.put("images", images);
		ApiClient.sendPost(context, url, entity, callback);
	}

	public static void createPost(Context context, String groupId, String title, String content, String images, BaseResponseHandler callback) {

		JSONObject entity = new JSONObject();
		entity.put("title", title);
		entity.put("content", content);
		entity.put("images", images);

		// Posts to the same groupQuansUrl template that listPosts reads, without passing it
		// through UrlBuilder.
		ApiClient.sendPost(context, String.format(ApiUrls.groupQuansUrl, groupId), entity, callback);
	}

	public static void getPostZanInfo(String postId, AsyncHttpResponseHandler callback) {

		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.quanUrl, postId));
		// Asks for the same fields as listPosts, but for a single post.
		url.parameter("fields", "zanUserInfo,commentNumber");
		ApiClient.sendGet(url.buildUrl(), null, callback);
	}

	public static void deleteZan(Context context, long id, AsyncHttpResponseHandler callback) {

		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.quanZansUrl, id));
		ApiClient.sendDelete(context, url.buildUrl(), null, callback);
	}

	public static void getPostIntro(String quanId, AsyncHttpResponseHandler callback) {

		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.quanIntroUrl, quanId));
		ApiClient.sendGet(url.buildUrl(), null, callback);
	}
}
