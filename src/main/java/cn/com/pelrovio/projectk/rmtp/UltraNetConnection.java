/*
 * Adds nothing to NetConnection; construction only runs the superclass constructor.
 */
package cn.com.pelrovio.projectk.rmtp;

import com.smaxe.uv.client.NetConnection;

/**
 * 会议用的 RTMP 连接（smaxe NetConnection）
 */
public class UltraNetConnection extends NetConnection {

	public UltraNetConnection() {
		super();
	}
}
