// Stand-in for the smaxe RTMP client library (com.smaxe.uv, not served by any registry): one
// piece of received media.
package com.smaxe.uv.stream;

import java.io.InputStream;

public abstract class MediaData {

	/** the data, as FLV tags */
	public abstract InputStream read();
}
