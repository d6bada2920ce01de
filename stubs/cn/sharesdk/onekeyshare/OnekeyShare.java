/*
 * Stand-in for ShareSDK's OnekeyShare: the share services can't be had here, so show() opens Android's
 * own share chooser with the title, text, url and image url it was given.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title;
	private String imageUrl;
	private String text;
	private String url;

	/** Sign-in is not part of this stand-in. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public void setImageUrl(final String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setText(final String text) {
		this.text = text;
	}

	public void setUrl(final String url) {
		this.url = url;
	}

	public void show(final Context context) {
		final Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, text + "\n" + url + "\n" + imageUrl);
		context.startActivity(Intent.createChooser(send, title));
	}
}
