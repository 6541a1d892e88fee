// Small working replacement for the share SDK's share screen: show hands what was set to
// Android's share sheet. The title URL, image URL, comment and site URL have no place there.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {

	private String title;
	private String text;
	private String imagePath;
	private String url;
	private String site;

	/**
	 * Does nothing here; in the share SDK it makes authorization skip a platform's own client app.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
	}

	/** Opens a chooser over ACTION_SEND: text and link as the text, title as the subject, a local image as the stream. */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType(imagePath == null ? "text/plain" : "image/*");
		if (imagePath != null) {
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		}
		if (text != null) {
			send.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
		}
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		context.startActivity(Intent.createChooser(send, site));
	}
}
