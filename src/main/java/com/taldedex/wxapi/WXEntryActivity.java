/*
 * Receives WeChat callbacks for the app. A message request from WeChat reopens the app through its
 * launcher intent, and an app-extend message is shown as a short toast of its extra info.
 */
package com.taldedex.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

	/**
	 * 微信客户端回调
	 */
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// Asks the package manager for this app's own launch intent, so the app opens at its main
		// screen.
		Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(iLaunchMyself);
	}


	/**
	 * 微信操作后返回消息
	 */
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}
}
