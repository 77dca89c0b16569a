package com.taldedex.api;

import android.content.Context;

import cn.salesuite.saf.http.rest.UrlBuilder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taldedex.config.ApiUrls;
import com.taldedex.http.ApiClient;

/**
 * Endpoints for the group home screen, all built from ApiUrls templates.
 */
public class HomeApi {

	public static void deleteResource(Context context, String resourceId, AsyncHttpResponseHandler callback) {

		String url = new UrlBuilder(String.format(ApiUrls.groupMembersUrl, resourceId)).buildUrl();
		ApiClient.sendDelete(context, url, null, callback);
	}

	public static void getHomeInfo(String id, AsyncHttpResponseHandler callback) {

		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.groupItemUrl, id));
		// Asks only for the counters and summary fields the home screen shows.
		url.parameter("fields", "inquiryNum,eventNum,address,applyVerifyUserNum,nextEvent,newFeedsNum");
		ApiClient.sendGet(url.buildUrl(), null, callback);
	}

	public static void updateStatus(String id, String status, AsyncHttpResponseHandler callback) {

		// Both id and status are formatted into the path, and the change is sent as a GET.
		UrlBuilder entity = new UrlBuilder(String.format(ApiUrls.groupMemberDetailUrl, id, status));
		ApiClient.sendGet(entity.buildUrl(), null, callback);
	}

	public static void getDetail(String id, AsyncHttpResponseHandler callback) {

		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.groupIntroUrl, id));
		ApiClient.sendGet(url.buildUrl(), null, callback);
	}
}
