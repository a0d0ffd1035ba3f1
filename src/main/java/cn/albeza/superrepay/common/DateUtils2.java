package cn.albeza.superrepay.common;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils2 {

	private static SimpleDateFormat formatter = new SimpleDateFormat();

	public static String formatNow(String pattern) {
		if (pattern == null || pattern.trim().equals("")) {
			formatter.applyPattern("yyyy-MM-dd HH:mm");
		} else {
			formatter.applyPattern(pattern);
		}
		return formatter.format(new Date());
	}

	public static String formatDate(Date date, String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		return formatter.format(date);
	}
	
	/**
	 * 格式化毫秒为时间
	 * @param millis
	 * @param pattern
	 * @return
	 */
	public static String formatMillis(long millis, String pattern) {
		return formatDate(normalizeMillis(millis, pattern), pattern);
	}

	public static Date parseDate(String dateStr, String pattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		Date date = null;
		try {
			date = formatter.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	/**
	 * 格式化毫秒对象
	 * 
	 * @param millis
	 * @param pattern
	 * @return
	 */
	public static Date normalizeMillis(long millis, String pattern) {
		return parseDate(formatDate(new Date(millis), pattern), pattern);
	}
	/**
	 * 格式化为毫秒
	 * 
	 * @param time
	 * @param pattern
	 * @return
	 */
	public static long parseToMillis(String time, String pattern) {
		Date d = parseDate(time, pattern);
		return d == null ? 0 : toMillis(d);
	}

	public static long toMillis(Date date) {
		return date.getTime();
	}

}
