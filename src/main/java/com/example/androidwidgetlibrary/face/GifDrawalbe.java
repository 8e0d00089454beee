/*
 * An AnimationDrawable whose frames come from a GIF resource decoded by GifHelper. When decoding
 * fails or yields no frames, the plain drawable is used as a single frame. Each call to run()
 * steps to the next frame, which lets an external caller drive the animation.
 */
package com.example.androidwidgetlibrary.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.example.androidwidgetlibrary.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 一个表情的动画：GIF 资源解成各帧；不是 GIF 的资源只有一帧。每调一次 run() 换到下一帧。
 */
public class GifDrawalbe extends AnimationDrawable implements Runnable {

	private int mCurrentFrame = 0;

	public GifDrawalbe(Context context, int resId) {
		GifHelper helper = new GifHelper();
		InputStream is = context.getResources().openRawResource(resId);
		// The whole stream is read here, so it can be closed before the frames are built.
		int status = helper.read(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 0 is the decoder's success status.
		if (status == 0 && helper.getFrameCount() > 0) {
			Bitmap first = helper.getImage();
			// The 150 ms durations matter only if start() is used; run() ignores them.
			addFrame(new BitmapDrawable(context.getResources(), first), 150);
			for (int i = 1; i < helper.getFrameCount(); i++) {
				addFrame(new BitmapDrawable(context.getResources(), helper.nextBitmap()), 150);
			}
		} else {
			addFrame(context.getResources().getDrawable(resId), 150);
		}
		int size = context.getResources().getDimensionPixelSize(R.dimen.face_size);
		for (int i = 0; i < getNumberOfFrames(); i++) {
			// Every frame and the drawable itself get the same square face_size bounds, which
			// ImageSpan uses to size the image in the line.
			getFrame(i).setBounds(0, 0, size, size);
		}
		setBounds(0, 0, size, size);
		selectDrawable(0);
	}

	@Override
	public void run() {
		// Wraps to frame 0 after the last frame; with a single frame it stays at 0.
		mCurrentFrame = (mCurrentFrame + 1) % getNumberOfFrames();
		selectDrawable(mCurrentFrame);
	}
}
