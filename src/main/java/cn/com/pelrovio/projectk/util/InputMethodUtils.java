/*
 * Hides or shows the soft keyboard through InputMethodManager, either for a given view or for the
 * activity's focused view.
 */
package cn.com.pelrovio.projectk.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示与隐藏
 */
public class InputMethodUtils {

	/**
	 * 隐藏当前获得焦点的 View 的软键盘
	 */
	public static void closeInputMethod(Activity activity) {
		// With nothing focused there is no window token to pass, so nothing happens.
		View view = activity.getCurrentFocus();
		if (view != null) {
			closeInputMethod(activity, view);
		}
	}

	public static void closeInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void showInputMethod(Context context, View view) {
		// Focus is requested first because showSoftInput acts on the view that holds input focus.
		// SHOW_IMPLICIT marks the request as not made directly by the user.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
