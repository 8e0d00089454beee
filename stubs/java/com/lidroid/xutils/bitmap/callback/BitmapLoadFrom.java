// Stand-in for xUtils 2 (com.lidroid.xutils): where BitmapUtils got a bitmap from.
package com.lidroid.xutils.bitmap.callback;

/**
 * No DISK_CACHE value here, unlike xUtils.
 */
public enum BitmapLoadFrom {
	MEMORY_CACHE, URI
}
