// Stand-in for the smaxe RTMP client library (com.smaxe.uv, not served by any registry): a media
// stream over an RTMP connection. The media server is not rebuilt (see NetConnection): publishing
// a stream ("name?type=audio", "name?type=desk") tells the members of the room (audioIn or
// videoIn, with the stream's name and who publishes it); no media is carried, so a played stream
// never receives data and the stream's listeners never hear anything.
package com.smaxe.uv.client;

import com.smaxe.uv.client.microphone.AbstractMicrophone;
import com.smaxe.uv.client.video.AbstractVideo;

public class NetStream implements INetStream {

	private final NetConnection connection;

	public NetStream(INetConnection connection) {
		this.connection = (NetConnection) connection;
	}

	/** no status ever arrives without a media server */
	public void addEventListener(INetStream.ListenerAdapter listener) {
	}

	/** the audio source publish() would send */
	public void attachAudio(AbstractMicrophone microphone) {
	}

	/** names the stream to the room: audioIn for a voice, videoIn for anything else */
	public void publish(String name, String type) {
		// The type argument is ignored here; the library sends it to the server along with the
		// name.
		String streamType = name.contains("?type=") ? name.substring(name.indexOf("?type=") + 6) : "audio";
		String streamName = name.contains("?") ? name.substring(0, name.indexOf('?')) : name;
		synchronized (NetConnection.ROOMS) {
			connection.streams.put(streamName, streamType);
			for (NetConnection member : connection.members()) {
				member.invoke("audio".equals(streamType) ? "audioIn" : "videoIn", connection.stream(streamName));
			}
		}
	}

	/** no media is carried: video never receives data */
	public void play(AbstractVideo video, Object... args) {
	}
}
