/*
 * Turns a server time value into a day string, accepting either a count of seconds or a text time
 * whose date part comes before the first space.
 */
package cn.com.bc.pk.sd.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具
 */
public class CommonUtil {

	/**
	 * 取时间的日期部分，如 "2015-06-01 14:20:00" 得 "2015-06-01"；全为数字时按秒数的时间戳格式化成
	 * "yyyy-MM-dd"。null 返回 ""。
	 */
	public static String getDate(String time) {
		if (time == null) {
			return "";
		}
		time = time.trim();
		if (time.matches("\\d+")) {
			// Seconds are multiplied by 1000 because Date takes milliseconds.
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(time) * 1000));
		}
		int space = time.indexOf(' ');
		return space > 0 ? time.substring(0, space) : time;
	}
}
