// Stand-in for the smaxe RTMP client library (com.smaxe.uv, not served by any registry): a media
// stream over an RTMP connection. The media server is not rebuilt: nothing is published or
// played, so the stream's listeners never hear anything.
package com.smaxe.uv.client;

import com.smaxe.uv.client.microphone.AbstractMicrophone;
import com.smaxe.uv.client.video.AbstractVideo;

public class NetStream implements INetStream {

	public NetStream(INetConnection connection) {
	}

	/** no status ever arrives without a media server */
	public void addEventListener(INetStream.ListenerAdapter listener) {
	}

	/** the audio source publish() would send */
	public void attachAudio(AbstractMicrophone microphone) {
	}

	/** no media server: nothing is sent */
	public void publish(String name, String type) {
	}

	/** no media server: video never receives data */
	public void play(AbstractVideo video, Object... args) {
	}
}
