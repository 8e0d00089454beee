/*
 * Supplies the calendar screens with the current time zone id and the first weekday, both read
 * from the device defaults on every call.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Time zone and week settings of the calendar screens.
 */
public class Utils {

	/**
	 * The id of the time zone the calendar shows, e.g. "Asia/Shanghai": the device's zone. The
	 * callback would be run on a later change of it; the device's zone is read afresh on each call.
	 */
	public static String getTimeZone(Context context, Runnable callback) {
		return TimeZone.getDefault().getID();
	}

	/**
	 * The first day of the week as a Calendar constant (Calendar.SUNDAY, Calendar.MONDAY, ...), as
	 * the locale has it.
	 */
	public static int getFirstDayOfWeekAsCalendar(Context context) {
		// Calendar.getInstance() uses the default locale, so the result follows a locale change
		// made while the app runs.
		return Calendar.getInstance().getFirstDayOfWeek();
	}
}
