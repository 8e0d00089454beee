// Stand-in for libVLC for Android (org.videolan.libvlc, a native player that no registry
// serves): the error of starting the player.
package org.videolan.libvlc;

public class LibVlcException extends Exception {
	private static final long serialVersionUID = 1L;
}
