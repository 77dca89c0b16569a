package cn.sharesdk.wechat.utils;

/**
 * Stand-in for cn.sharesdk.wechat.utils.WXAppExtendObject (ShareSDK WeChat app-extend media):
 * media object carrying the app's extra info text.
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
}
