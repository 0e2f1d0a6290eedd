/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (the one-key share UI), which no
 * registry serves. It collects the same share parameters, and show() hands the title, text and
 * link to Android's own share chooser (ACTION_SEND) instead of ShareSDK's platform grid.
 */
package cn.sharesdk.onekeyshare;

import java.util.HashMap;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	/**
	 * show() reads only title, text and url. The image, comment, site and title link set here are
	 * stored but never sent, unlike ShareSDK, which passes them to the chosen platform.
	 */
	private HashMap<String, String> shareParams = new HashMap<String, String>();
	/** ShareSDK logs in through the platform's client app unless this is called; no login happens here. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		shareParams.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		shareParams.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		shareParams.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		shareParams.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		shareParams.put("url", url);
	}

	public void setComment(String comment) {
		shareParams.put("comment", comment);
	}

	public void setSite(String site) {
		shareParams.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		shareParams.put("siteUrl", siteUrl);
	}

	/** Opens the system share chooser with the title as subject and the text followed by the link. */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, shareParams.get("title"));
		send.putExtra(Intent.EXTRA_TEXT, shareParams.get("text") + "\n" + shareParams.get("url"));
		context.startActivity(Intent.createChooser(send, "分享"));
	}
}
