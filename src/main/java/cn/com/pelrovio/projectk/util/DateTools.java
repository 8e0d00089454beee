/*
 * Formats Date values and millisecond or second counts with fixed patterns in the default locale,
 * and parses yyyy-MM-dd strings back into a Date or milliseconds. Every call builds a new
 * SimpleDateFormat, so no formatter state is shared between threads.
 */
package cn.com.pelrovio.projectk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与换算
 */
public class DateTools {

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
	/**
	 * One day in milliseconds. The L suffix makes the product a long.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** 今天，如 2014-03-05 */
	public static String getCurrentDate() {
		return getFormatDateTime(new Date(), DATE_FORMAT);
	}

	/** 现在，如 2014-03-05 09:30:00 */
	public static String getCurrentDateTime() {
		return getFormatDateTime(new Date(), DATE_TIME_FORMAT);
	}

	public static String getFormatDateTime(Date date, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(date);
	}

	/** 毫秒数 -> yyyy-MM-dd */
	public static String getFormatDate(long millis) {
		return getFormatDate(millis, DATE_FORMAT);
	}

	/** 毫秒数按给定格式输出 */
	public static String getFormatDate(long millis, String format) {
		return getFormatDateTime(new Date(millis), format);
	}

	/** 秒数 -> yyyy-MM-dd HH:mm */
	public static String getFormatTime(long seconds) {
		// The argument is in seconds, not milliseconds: 1394000000 becomes 1394000000000 ms before
		// formatting.
		return getFormatDateTime(new Date(seconds * 1000L), TIME_FORMAT);
	}

	/** yyyy-MM-dd -> Date */
	public static Date ConverToDate(String date) throws ParseException {
		// Throws ParseException when the text does not start with the pattern. The result is local
		// midnight of that day, which String2long turns into milliseconds.
		return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(date);
	}

	/** yyyy-MM-dd -> 毫秒数 */
	public static long String2long(String date) throws ParseException {
		return ConverToDate(date).getTime();
	}

	/**
	 * date 所在周的周一（yyyy-MM-dd）；time 是 date 的毫秒数
	 */
	public static String getStartDate(Date date, long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// 周一为 0，周日为 6
		int offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		return getFormatDate(time - offset * DAY);
	}
}
