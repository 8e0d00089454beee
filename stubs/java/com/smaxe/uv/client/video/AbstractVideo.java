// Stand-in for the smaxe RTMP client library (com.smaxe.uv, not served by any registry): the
// receiver a played stream hands its metadata and media to.
package com.smaxe.uv.client.video;

import com.smaxe.uv.stream.MediaData;

public abstract class AbstractVideo {

	public void onMetaData(Object metaData) {
	}

	public void onFlvData(MediaData data) {
	}
}
