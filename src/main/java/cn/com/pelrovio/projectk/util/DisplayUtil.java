/*
 * Converts dp to pixels, reads the screen width, and measures how wide a string is for a given
 * Paint.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.graphics.Paint;

/**
 * 尺寸换算与文字宽度
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which becomes 5 px.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 文字用这支画笔画出来的宽度（像素）
	 */
	public static int getStrsWidth(Paint paint, String str) {
		// Rounded up, so a width used for layout never falls a fraction of a pixel short of the
		// text.
		return (int) Math.ceil(paint.measureText(str));
	}
}
