/*
 * Subclasses the library circle image view in this package with its three constructors, each
 * passing straight to the library, so layouts can name this class while the drawing stays in the
 * library.
 */
package cn.com.pelrovio.projectk.pubv.circleimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像：由 CircleImageView 库（de.hdodenhof.circleimageview）实现。
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
