/*
 * An ImageView that can clip its image to a rounded rectangle and draw a dark layer while pressed,
 * both configured from XML attributes. The two-argument constructor reads those attributes. The
 * one-argument constructor keeps the defaults: pressed darkening on and no rounding.
 */
package com.example.androidwidgetlibrary.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.androidwidgetlibrary.R;

/**
 * 可圆角、按下时变暗的 ImageView。
 * 属性（styleable mimageview）：is_pressshade 按下变暗，roundcornner_degree 圆角半径。
 */
public class Effect_shade_ImageView extends ImageView {

	private boolean isPressShade = true;
	private float roundDegree = 0;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();

	public Effect_shade_ImageView(Context context) {
		super(context);
	}

	public Effect_shade_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.mimageview);
		isPressShade = a.getBoolean(R.styleable.mimageview_is_pressshade, true);
		roundDegree = a.getDimension(R.styleable.mimageview_roundcornner_degree, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (roundDegree > 0) {
			rect.set(0, 0, getWidth(), getHeight());
			clipPath.reset();
			clipPath.addRoundRect(rect, roundDegree, roundDegree, Path.Direction.CW);
			// The clip is set before super.onDraw, so the image and the pressed layer are both
			// drawn inside the rounded corners.
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
		if (isPressShade && isPressed()) {
			// Black at alpha 80 of 255, about 31 percent darkening, drawn over the image.
			canvas.drawARGB(80, 0, 0, 0);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Redraws on every state change so onDraw sees the new isPressed() value and adds or
		// removes the dark layer.
		invalidate();
	}
}
