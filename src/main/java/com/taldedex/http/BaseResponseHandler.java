package com.taldedex.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.taldedex.app.BaseActivity;
import com.taldedex.app.BaseInjectedFragment;
import com.taldedex.utils.JsonUtils;

import org.apache.http.Header;

/**
 * Handler of the app's API calls. Subclasses take the success; a failure shows the server's
 * message unless a subclass handles it.
 */
public class BaseResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * Used only to show the failure message.
	 */
	private Context context;

	public BaseResponseHandler(BaseActivity activity) {
		this.context = activity;
	}

	public BaseResponseHandler(BaseInjectedFragment fragment) {
		// Read at construction, so the fragment must already be attached; getActivity() is null
		// before that.
		this.context = fragment.getActivity();
	}

	/**
	 * Empty, so a subclass that does not override it ignores the body.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		JsonUtils.showResponseMessage(context, responseBody);
	}
}
