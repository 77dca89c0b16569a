/*
 * Shows the event-creation web page in a WebView, loading ApiUrls.createEventWebUrl with the
 * current user's token appended directly. A loading indicator is shown while the page loads and
 * dismissed in onPageFinished.
 */
package com.taldedex.activity.event;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.salesuite.saf.inject.annotation.InjectView;
import cn.salesuite.saf.inject.annotation.OnClick;

import com.taldedex.R;
import com.taldedex.app.BaseActivity;
import com.taldedex.config.ApiUrls;
import com.taldedex.domain.User;

public class CreateEventActivity extends BaseActivity{	
	@InjectView WebView webView;
	@InjectView TextView left;
	@InjectView TextView title;
	
	
	@OnClick(id = R.id.left_action_text)
	void clickLeft() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dll_create_event_layout);
		left.setText(R.string.back);
		title.setText(R.string.dll_create_event_create);
		
		String url = ApiUrls.createEventWebUrl + User.currentUser().token;
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissLoading();
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true cancels every navigation the page starts, so the WebView stays on
				// the first loaded URL.
				return true;
			}
		});
		webView.loadUrl(url);
		
		// loadUrl returns before the page has loaded, so the dismissLoading call in onPageFinished
		// normally comes after this one.
		showLoading();
	}
	
}
