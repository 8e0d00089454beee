// Stand-in for the smaxe RTMP client library (com.smaxe.uv, not served by any registry): an audio
// source that a NetStream publishes. With no media server there is nowhere to send the audio.
package com.smaxe.uv.client.microphone;

import com.smaxe.uv.stream.MediaData;

public abstract class AbstractMicrophone {

	/** hands one piece of audio (FLV audio data) recorded at timestamp ms to the publishing stream */
	protected void fireOnAudioData(long timestamp, MediaData data) {
	}
}
