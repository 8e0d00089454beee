// Stand-in for libVLC for Android (org.videolan.libvlc, a native player that no registry
// serves): the screen that shows a video, told the video's size.
package org.videolan.libvlc;

public interface IVideoPlayer {

	void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
