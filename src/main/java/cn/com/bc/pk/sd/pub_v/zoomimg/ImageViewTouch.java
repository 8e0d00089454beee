/*
 * Extends the ImageViewZoom library's view, makes several of its zoom, pan and centering methods
 * public, and ignores touches itself, so gesture code outside the view moves the image.
 */
package cn.com.bc.pk.sd.pub_v.zoomimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 课件幻灯片页上可缩放、拖动的图片，建在 ImageViewZoom 库
 * (it.sephiroth.android.library.imagezoom) 上。缩放和拖动由 PPT_PlayView 的手势驱动，
 * 所以这里公开那几个方法，图片自己不接触摸事件（交给外层的 ViewPager）。
 */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 换一张图，按控件大小重新适配；resetSupp 为 true 时同时清掉之前的缩放和平移
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		// A null matrix drops the current zoom and pan; a copy of mSuppMatrix carries them over to
		// the new bitmap.
		setImageBitmap(bitmap, resetSupp ? null : new Matrix(mSuppMatrix), ZOOM_INVALID, ZOOM_INVALID);
	}

	/**
	 * 不带动画地以 (centerX, centerY) 为中心缩放到 scale
	 */
	public void zoomToNoCenter(float scale, float centerX, float centerY) {
		// Calls the zoomTo overload that takes no duration, so the change happens at once.
		super.zoomTo(scale, centerX, centerY);
	}

	@Override
	public void zoomTo(float scale) {
		super.zoomTo(scale);
	}

	@Override
	public void zoomTo(float scale, float centerX, float centerY, long durationMs) {
		super.zoomTo(scale, centerX, centerY, durationMs);
	}

	@Override
	public void panBy(double dx, double dy) {
		super.panBy(dx, dy);
	}

	@Override
	public void center(boolean horizontal, boolean vertical) {
		super.center(horizontal, vertical);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves every touch to the parent views.
		return false;
	}
}
