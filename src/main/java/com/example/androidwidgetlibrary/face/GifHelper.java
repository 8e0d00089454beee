/*
 * Wraps Glide's StandardGifDecoder. read() parses a whole GIF stream, and afterwards getImage()
 * and nextBitmap() walk its frames in order.
 */
package com.example.androidwidgetlibrary.face;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.InputStream;

/**
 * GIF 解码：读入整个 GIF，再一帧一帧取出位图。解码由 Glide 的 gifdecoder 库完成。
 */
public class GifHelper {

	/**
	 * The provider allocates a fresh bitmap or array on every request, and its release methods do
	 * nothing, so no memory is pooled between frames.
	 */
	private final StandardGifDecoder decoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
		@Override
		public Bitmap obtain(int width, int height, Bitmap.Config config) {
			return Bitmap.createBitmap(width, height, config);
		}

		@Override
		public void release(Bitmap bitmap) {
		}

		@Override
		public byte[] obtainByteArray(int size) {
			return new byte[size];
		}

		@Override
		public void release(byte[] bytes) {
		}

		@Override
		public int[] obtainIntArray(int size) {
			return new int[size];
		}

		@Override
		public void release(int[] array) {
		}
	});

	/**
	 * @return 0 成功，其它为 GifDecoder 的错误状态
	 */
	public int read(InputStream is) {
		return decoder.read(is, 0);
	}

	public int getFrameCount() {
		return decoder.getFrameCount();
	}

	/** 第一帧 */
	public Bitmap getImage() {
		// Resetting and then advancing moves the index to frame 0, so this returns the first frame
		// no matter which frames were fetched before.
		decoder.resetFrameIndex();
		decoder.advance();
		return decoder.getNextFrame();
	}

	/** 下一帧（最后一帧之后回到第一帧） */
	public Bitmap nextBitmap() {
		// advance() wraps after the last frame, so calls past the end start over at the first
		// frame.
		decoder.advance();
		return decoder.getNextFrame();
	}
}
