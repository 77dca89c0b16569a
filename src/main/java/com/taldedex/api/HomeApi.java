/*
 * Static request builders for group screens: leaving a group, the home summary, one member's
 * detail and the group intro, each sent through ApiClient to the given callback.
 */
package com.taldedex.api;

import android.content.Context;

import cn.salesuite.saf.http.rest.UrlBuilder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taldedex.config.ApiUrls;
import com.taldedex.http.ApiClient;

public class HomeApi {

	public static void quitGroup(Context context, String groupId, AsyncHttpResponseHandler callback) {

		// The DELETE carries only the group id in the path and no body.
		String url = new UrlBuilder(String.format(ApiUrls.groupMembersUrl, groupId)).buildUrl();
		ApiClient.sendDelete(context, url, null, callback);
	}

	public static void getHomeInfo(String id, AsyncHttpResponseHandler callback) {

		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.groupItemUrl, id));
		// The fields parameter lists the extra counters and items the summary reply should
		// include.
		url.parameter("fields", "inquiryNum,eventNum,address,applyVerifyUserNum,nextEvent,newFeedsNum");
		ApiClient.sendGet(url.buildUrl(), null, callback);
	}

	public static void getMember(String id, String uid, AsyncHttpResponseHandler callback) {

		// Both the group id and the user id are formatted into the path.
		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.groupMemberDetailUrl, id, uid));
		ApiClient.sendGet(url.buildUrl(), null, callback);
	}

	public static void getDetail(String id, AsyncHttpResponseHandler callback) {

		UrlBuilder url = new UrlBuilder(String.format(ApiUrls.groupIntroUrl, id));
		ApiClient.sendGet(url.buildUrl(), null, callback);
	}
}
