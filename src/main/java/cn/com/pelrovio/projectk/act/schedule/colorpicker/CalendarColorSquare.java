/*
 * Draws a colour sample that is always square, its height taken from the width it is given.
 */
package cn.com.pelrovio.projectk.act.schedule.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Square showing the chosen schedule colour (as its background); as high as it is wide.
 */
public class CalendarColorSquare extends View {

	public CalendarColorSquare(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is passed for both sizes, so an exact width of 40 px also makes the view
		// 40 px high.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
