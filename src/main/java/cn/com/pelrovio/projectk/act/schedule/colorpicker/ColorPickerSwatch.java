/*
 * Draws one palette colour as a circle filling the shorter side of the view, with a white tick
 * stroked over it when the swatch was built as checked. The swatch is its own click listener, so a
 * tap calls the one-argument onColorSelected with its colour; the two-argument form is never
 * called here. Colour and checked state are fixed at construction, so a new choice needs new
 * swatches.
 */
package cn.com.pelrovio.projectk.act.schedule.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * One colour of the colour picker: a filled circle, with a white tick when it is the chosen one.
 * A tap reports its colour to the listener.
 */
public class ColorPickerSwatch extends View implements View.OnClickListener {

	public interface OnColorSelectedListener {
		/** A swatch of this colour was tapped. */
		void onColorSelected(int color);

		/** The picker chose color; changed tells whether it differs from the colour chosen before. */
		void onColorSelected(int color, boolean changed);
	}

	private final int mColor;
	private final boolean mChecked;
	private final OnColorSelectedListener mOnColorSelectedListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
		super(context);
		mColor = color;
		mChecked = checked;
		mOnColorSelectedListener = listener;
		setOnClickListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Radius is half the shorter side, so a 100 by 60 view gets r = 30, centred at (50, 30).
		float r = Math.min(getWidth(), getHeight()) / 2f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Style and colour are reset on every draw because the checked branch leaves the shared
		// Paint white and in stroke mode.
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mColor);
		canvas.drawCircle(cx, cy, r, mPaint);
		if (mChecked) {
			mPaint.setColor(Color.WHITE);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(r / 6);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			// The tick is two joined segments scaled by r: with r = 30 it runs from (cx-12, cy)
			// down to (cx-3, cy+10), then up to (cx+12, cy-10).
			canvas.drawLine(cx - r / 2.5f, cy, cx - r / 10, cy + r / 3, mPaint);
			canvas.drawLine(cx - r / 10, cy + r / 3, cx + r / 2.5f, cy - r / 3, mPaint);
		}
	}

	@Override
	public void onClick(View v) {
		if (mOnColorSelectedListener != null) {
			mOnColorSelectedListener.onColorSelected(mColor);
		}
	}
}
