// Stand-in for the VLC for Android app's helpers (org.videolan.vlc, with the native player that
// no registry serves): the shared LibVLC and what the device's system bars are like.
package org.videolan.vlc;

import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

public class Util {

	private static LibVLC sLibVLC;

	public static synchronized LibVLC getLibVlcInstance() throws LibVlcException {
		// This never throws here; the app's version also initialises LibVLC, which can throw
		// LibVlcException.
		if (sLibVLC == null) {
			sLibVLC = new LibVLC();
		}
		return sLibVLC;
	}

	/** true when the device has no hardware back key, so the system shows a navigation bar */
	public static boolean hasNavBar() {
		return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	}

	/** true on the tablet releases (Android 3.x) whose navigation and status bars are one */
	public static boolean hasCombBar() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
