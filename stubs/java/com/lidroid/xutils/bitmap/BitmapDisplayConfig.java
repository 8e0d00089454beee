// Stand-in for xUtils 2 (com.lidroid.xutils): what BitmapUtils.display shows while loading and
// after a failure.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

/**
 * Only the two drawables here; xUtils' config also carries size, animation and decoding options.
 */
public class BitmapDisplayConfig {

	private Drawable loadingDrawable;
	private Drawable loadFailedDrawable;

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}
}
