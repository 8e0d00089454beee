// Stand-in for the VLC for Android app's audio service controller (org.videolan.vlc, with the
// native player that no registry serves). There is no audio service: what is loaded is kept,
// never played.
package org.videolan.vlc;

import android.content.Context;

public class AudioServiceController {

	private static final AudioServiceController INSTANCE = new AudioServiceController();

	private String mLocation;

	public static AudioServiceController getInstance() {
		return INSTANCE;
	}

	public void load(String location, boolean noVideo) {
		// Nothing plays and noVideo is ignored, unlike the app's service.
		mLocation = location;
	}

	public void stop() {
		mLocation = null;
	}

	public void unbindAudioService(Context context) {
	}
}
