package cn.sharesdk.wechat.utils;

/**
 * Stand-in for cn.sharesdk.wechat.utils.WXMediaMessage (ShareSDK WeChat message): the message a
 * WeChat client hands back, carrying one media object.
 */
public class WXMediaMessage {

	/**
	 * Only the media object here; WeChat's message also has title, description and thumbnail.
	 */
	public IMediaObject mediaObject;

	public interface IMediaObject {
	}
}
