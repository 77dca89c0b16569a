package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK one-key share UI): collects the share
 * content and show() hands it to the platform's share chooser as an ACTION_SEND of plain text.
 * The chooser has no use for the notification, SSO, comment and site settings, so they are
 * ignored.
 */
public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	/**
	 * The subject is the title; the text is the share text followed, one per line, by the link
	 * (the title link when no link is set) and the image link.
	 */
	public void show(Context context) {
		StringBuilder body = new StringBuilder();
		append(body, text);
		append(body, url != null ? url : titleUrl);
		append(body, imageUrl);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	private static void append(StringBuilder body, String line) {
		if (line != null && line.length() > 0) {
			if (body.length() > 0) {
				body.append('\n');
			}
			body.append(line);
		}
	}
}
