/*
 * Supplies the fixed palette for schedule event colours, building a fresh array on every call.
 */
package cn.com.pelrovio.projectk.act.schedule.colorpicker;

import android.content.Context;
import android.graphics.Color;

import cn.com.pelrovio.projectk.AppConfig;

/**
 * Colours offered for schedule events.
 */
public class ColorPickerUtils {

	public static class ColorUtils {

		/**
		 * The palette of the colour picker: the default grey and seven colours.
		 */
		public static int[] colorChoice(Context context) {
			// Index 0 is always the app's default schedule colour; the Context argument is not
			// used.
			return new int[] { AppConfig.SCHEDULE_DEFAULT_COLOR, Color.parseColor("#f89757"),
					Color.parseColor("#fb6a59"), Color.parseColor("#f5c33b"), Color.parseColor("#4dc885"),
					Color.parseColor("#3fb4e8"), Color.parseColor("#5a8bf0"), Color.parseColor("#a57ee6") };
		}
	}
}
