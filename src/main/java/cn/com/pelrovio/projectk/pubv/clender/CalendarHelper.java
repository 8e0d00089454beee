/*
 * Adds two conversions to the library helper. One turns a Date into a DateTime while keeping the
 * time of day, and the other turns server seconds into a DateTime in the device's time zone.
 */
package cn.com.pelrovio.projectk.pubv.clender;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import hirondelle.date4j.DateTime;

/**
 * 日期换算：Caldroid 库的 CalendarHelper（只到日）之外，加上保留时分秒的换算。
 */
public class CalendarHelper extends com.roomorama.caldroid.CalendarHelper {

	/**
	 * Date 换成 DateTime，保留时、分、秒。
	 */
	public static DateTime convertDateToDateTimeAccurate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar counts months from 0 and DateTime from 1, hence the plus one: a March date
		// gives 2 from Calendar and 3 here. Nanoseconds are always 0.
		return new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), 0);
	}

	/**
	 * 服务器给的时间戳（秒）换成本地时区的 DateTime。
	 */
	public static DateTime convertTimeMillisToDateTime(long time) {
		// Seconds times 1000 gives the milliseconds forInstant expects, so 1700000000 becomes
		// 1700000000000.
		return DateTime.forInstant(time * 1000L, TimeZone.getDefault());
	}
}
