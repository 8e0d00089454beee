// Stand-in for libVLC for Android (org.videolan.libvlc, a native player that no registry
// serves). The native player is not rebuilt: it keeps its media list, but it cannot play, so
// play() reports EventHandler.MediaPlayerEncounteredError and the player never is playing.
package org.videolan.libvlc;

import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {

	public static final int HW_ACCELERATION_FULL = 2;
	private static final int HW_ACCELERATION_DISABLED = 0;

	private List<Media> mMediaList = new ArrayList<Media>();

	public int getHardwareAcceleration() {
		// This is always disabled here, whatever was asked; libVLC reports the acceleration it was
		// set to.
		return HW_ACCELERATION_DISABLED;
	}

	public void setMediaList() {
		mMediaList = new ArrayList<Media>();
	}

	public List<Media> getMediaList() {
		return mMediaList;
	}

	public boolean isPlaying() {
		return false;
	}

	public void play() {
		EventHandler.getInstance().callback(EventHandler.MediaPlayerEncounteredError);
	}

	public void playIndex(int position) {
		play();
	}

	public void pause() {
	}

	public void stop() {
	}

	public void attachSurface(Surface surface, IVideoPlayer player) {
	}

	public void detachSurface() {
	}

	public void attachSubtitlesSurface(Surface surface) {
	}

	public void detachSubtitlesSurface() {
	}

	public void eventVideoPlayerActivityCreated(boolean created) {
	}
}
