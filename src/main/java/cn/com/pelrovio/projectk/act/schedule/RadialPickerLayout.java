/*
 * Gives the time dialog its picker view, which is a plain framework TimePicker under the name the
 * dialog and its listener use.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.content.Context;
import android.widget.TimePicker;

/**
 * The clock face of TimePickerDialog, on which hour and minute are picked: the framework's
 * TimePicker.
 */
public class RadialPickerLayout extends TimePicker {

	public RadialPickerLayout(Context context) {
		super(context);
	}
}
