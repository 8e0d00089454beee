/*
 * Rotates and fades an ImageView about the bitmap's centre. showORfadeAway maps a pull ratio to an
 * angle and an alpha. startRun spins it on a background thread that rewrites the shared matrix
 * every 50 ms and posts to a Handler that applies it, until stopRun clears the flag.
 */
package cn.com.pelrovio.projectk.act.main;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class ImgRotateAnimUtil {
	private ImageView mImgV = null;
	private Matrix matrix = new Matrix();
	private int[] centrePoint = new int[2];
	private boolean isRuning = false;

	public ImgRotateAnimUtil(ImageView mImgV, Bitmap bitmap) {
		this.mImgV = mImgV;
		mImgV.setImageBitmap(bitmap);
		centrePoint[0] = bitmap.getWidth() / 2;
		centrePoint[1] = bitmap.getHeight() / 2;
		matrix.setRotate(0, centrePoint[0], centrePoint[1]);
		mImgV.setImageMatrix(matrix);
		mImgV.setAlpha(0f);
	}

	public void showORfadeAway(float ratio) {
		matrix.setRotate(720 * ratio, centrePoint[0], centrePoint[1]);
		mImgV.setAlpha(3 * ratio);
		mImgV.setImageMatrix(matrix);
	}

	public void startRun() {
		if (!isRuning) {
			isRuning = true;
			new RotateTread().start();
		}
	}

	public void stopRun() {
		if (isRuning)
			isRuning = false;
	}

	/**
	 * 绘图线程
	 * 
	 */
	class RotateTread extends Thread {

		@Override
		public void run() {
			float ratio = 0;
			matrix.set(mImgV.getImageMatrix());
			while (isRuning) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The angle is 180 × ratio and ratio grows by 0.1 per tick, so each 50 ms tick
				// adds 18°, one full turn per second.
				matrix.setRotate(360 * 0.5f * ratio, centrePoint[0],
						centrePoint[1]);
				mHandler.sendEmptyMessage(0);
				ratio += 0.1;
			}
			super.run();
		}
	}

	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			mImgV.setImageMatrix(matrix);
		};
	};
}
