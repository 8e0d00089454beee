/*
 * Adds nothing to NetStream; it only hands the connection it runs on to the superclass.
 */
package cn.com.pelrovio.projectk.rmtp;

import com.smaxe.uv.client.INetConnection;
import com.smaxe.uv.client.NetStream;

/**
 * 会议连接上的音频流（smaxe NetStream）：发布自己的声音、播放别人的声音
 */
public class UltraNetStream extends NetStream {

	public UltraNetStream(INetConnection connection) {
		super(connection);
	}
}
