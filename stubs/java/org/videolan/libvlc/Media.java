// Stand-in for libVLC for Android (org.videolan.libvlc, a native player that no registry
// serves): one item to play, by its location (URL).
package org.videolan.libvlc;

public class Media {

	private final String mLocation;

	public Media(LibVLC libVLC, String location) {
		// libVLC is ignored; the library reads the item's tracks with it.
		mLocation = location;
	}

	public String getLocation() {
		return mLocation;
	}
}
