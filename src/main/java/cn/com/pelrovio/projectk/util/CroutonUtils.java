/*
 * Shows a caller-built view as a short-lived Crouton inside a chosen layout of an activity.
 */
package cn.com.pelrovio.projectk.util;

import android.app.Activity;
import android.view.View;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Crouton（界面内的提示条）
 */
public class CroutonUtils {

	/**
	 * 在 viewGroupResId 指定的布局里短时间显示 customView
	 */
	public static void showCustomViewCroutonShort(Activity activity, View customView, int viewGroupResId) {
		// DURATION_SHORT is the Crouton library's short display time. Crouton.make places the view
		// in the layout with id viewGroupResId instead of at the top of the activity.
		Configuration configuration = new Configuration.Builder().setDuration(Configuration.DURATION_SHORT).build();
		Crouton.make(activity, customView, viewGroupResId, configuration).show();
	}
}
