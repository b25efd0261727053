/*
 * Created through the bus's createMessage with the URL. ThumbnailAdapter attaches the view, the
 * cache sends the message once loading ends, and the receiver matches it by identity.
 */
package com.belneza.kompas.official.commonsware.cwac;

import android.widget.ImageView;

/**
 * Says that the image of a URL (the key) is loaded, for the ImageView that asked for it.
 */
public class ThumbnailMessage {
	private String key;
	private ImageView imageView = null;

	public ThumbnailMessage(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
}
