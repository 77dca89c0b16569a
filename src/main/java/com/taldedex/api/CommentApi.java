/*
 * Static helpers that fill ApiUrls templates with ids and send comment requests through ApiClient,
 * passing each response to the given callback.
 */
package com.taldedex.api;

import android.content.Context;

import cn.salesuite.saf.http.rest.UrlBuilder;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taldedex.config.ApiUrls;
import com.taldedex.http.ApiClient;
import com.taldedex.http.BaseResponseHandler;

public class CommentApi {

	public static void addComment(Context context, int parentId, int replyId, String content, BaseResponseHandler callback) {

		String url = new UrlBuilder(String.format(ApiUrls.commentRepliesUrl, parentId)).buildUrl();
		JSONObject entity = new JSONObject();
		entity.put("comment", content);
		// A replyId of 0 means a top-level comment, so quoteId is left out of the body.
		if (replyId != 0) {
			entity.put("quoteId", replyId);
		}
		ApiClient.sendPost(context, url, entity, callback);
	}

	public static void deleteComment(Context context, int id, AsyncHttpResponseHandler callback) {

		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.commentUrl, id));
		ApiClient.sendDelete(context, url.buildUrl(), null, callback);
	}

	public static void getComments(Context context, String id, AsyncHttpResponseHandler callback) {

		// Uses the same commentUrl template as deleteComment, but as a GET that asks for the
		// "comments" field.
		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.commentUrl, id));
		url.parameter("fields", "comments");
		ApiClient.sendGet(url.buildUrl(), null, callback);
	}
}
