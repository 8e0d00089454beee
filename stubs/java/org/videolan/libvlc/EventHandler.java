// Stand-in for libVLC for Android (org.videolan.libvlc, a native player that no registry
// serves): hands the player's events to the registered handlers, as a message whose data has
// the event under "event".
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {

	public static final int MediaPlayerPlaying = 0x104;
	public static final int MediaPlayerPaused = 0x105;
	public static final int MediaPlayerStopped = 0x106;
	public static final int MediaPlayerEndReached = 0x109;
	public static final int MediaPlayerEncounteredError = 0x10a;
	public static final int MediaPlayerTimeChanged = 0x10b;
	public static final int MediaPlayerPositionChanged = 0x10c;
	public static final int MediaPlayerVout = 0x112;

	private static final EventHandler INSTANCE = new EventHandler();

	private final List<Handler> mHandlers = new ArrayList<Handler>();

	public static EventHandler getInstance() {
		return INSTANCE;
	}

	public void addHandler(Handler handler) {
		if (!mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	public void removeHandler(Handler handler) {
		mHandlers.remove(handler);
	}

	void callback(int event) {
		for (Handler h : mHandlers) {
			Message msg = Message.obtain(h);
			Bundle b = new Bundle();
			b.putInt("event", event);
			msg.setData(b);
			h.sendMessage(msg);
		}
	}
}
