/*
 * Stand-in for android-query's AQuery (the served jar, 0.25.9, is used for everything else): the
 * app calls two members that the jar lacks, backgroundColorId and textColorId, which take a colour
 * resource instead of a colour.
 */
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class AQuery extends AbstractAQuery<AQuery> {

	public AQuery(Activity act) {
		super(act);
	}

	public AQuery(View root) {
		super(root);
	}

	public AQuery(Context context) {
		super(context);
	}

	public AQuery(Activity act, View root) {
		super(act, root);
	}

	public AQuery backgroundColorId(int colorId) {
		return backgroundColor(getContext().getResources().getColor(colorId));
	}

	public AQuery textColorId(int colorId) {
		return textColor(getContext().getResources().getColor(colorId));
	}
}
