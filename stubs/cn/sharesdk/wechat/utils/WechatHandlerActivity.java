package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for cn.sharesdk.wechat.utils.WechatHandlerActivity (ShareSDK WeChat callback screen):
 * there is no WeChat client here, so no request ever arrives and the screen finishes at once.
 */
public class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	/**
	 * Called with a request sent from the WeChat client.
	 */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	/**
	 * Called with a message the WeChat client asks this app to show.
	 */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
