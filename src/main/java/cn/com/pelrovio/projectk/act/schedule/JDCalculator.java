/*
 * Converts a calendar date to its Julian day number using whole-number arithmetic, for either the
 * Julian or the Gregorian calendar, with an optional half-day shift to midnight.
 */
package cn.com.pelrovio.projectk.act.schedule;

/**
 * Julian day numbers, the day index the calendar views work with (the same numbering as
 * Time.getJulianDay: 1970-01-01 is 2440588).
 */
public class JDCalculator {

	/**
	 * The Julian day number of a date; month is 1..12.
	 *
	 * @param julianCalendar true when the date is given in the Julian calendar, false for Gregorian
	 * @param atMidnight     true for the Julian date at 0:00 of that day (the number minus 0.5)
	 */
	public double getJDN(int year, int month, int day, boolean julianCalendar, boolean atMidnight) {
		// Counting years from March puts the leap day last: a is 1 for January and February and 0
		// otherwise. For example, Gregorian 2000-01-01 gives a=1, y=6799, m=10 and jdn 2451545.
		int a = (14 - month) / 12;
		long y = year + 4800 - a;
		long m = month + 12 * a - 3;
		long jdn;
		if (julianCalendar) {
			jdn = day + (153 * m + 2) / 5 + 365 * y + Math.floorDiv(y, 4) - 32083;
		} else {
			jdn = day + (153 * m + 2) / 5 + 365 * y + Math.floorDiv(y, 4) - Math.floorDiv(y, 100)
					+ Math.floorDiv(y, 400) - 32045;
		}
		return atMidnight ? jdn - 0.5 : jdn;
	}
}
