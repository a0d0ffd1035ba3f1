/*
 * Date helpers built on java.util.Calendar and SimpleDateFormat. The shared dateFormat fixes the
 * yyyy-MM-dd text form that the day-level methods parse and produce. formatNow reuses a second
 * shared formatter whose pattern it rewrites on every call. The millisecond helpers chain
 * together: formatMillis goes through normalizeMillis, which formats and re-parses through
 * formatDate and parseDate, and parseToMillis turns a failed parse into 0.
 */
package cn.albeza.superrepay.common;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *日期操作工具
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static SimpleDateFormat formatter = new SimpleDateFormat();

    /**
     * 返回格式化的今天的日期
     * @return 2015-01-05
     */
    public static String formatToday(){
        java.util.Date date=new java.util.Date();
        return dateFormat.format(date);
    }

    /**
     * 返回30天后的日期，格式2015-01-01
     * @return 2015-01-05
     */
    public static String getDateAfterThirtyDays(){
        Calendar cal = Calendar.getInstance();
        // cal.add(日历字段名, 要添加的增量)
        cal.add(Calendar.DAY_OF_MONTH, 30);
        return dateFormat.format(cal.getTime());
    }

    /**
     * 返回时间段内的所有日期
     * @param start
     * @param end
     * @return
     * @throws Exception
     */
    public static List<Date> getDatesBetween(Date start, Date end) throws Exception {
        // Equal dates are rejected too, since start must be strictly earlier than end.
        if (!start.before(end)) {
            throw new Exception("开始时间应该在结束时间之前");
        }
        Long span = end.getTime() - start.getTime();
        // Counts whole days, rounded down. From Jan 1 00:00 to Jan 4 12:00 is 3.5 days, so step is
        // 3 and the list holds Jan 4, 3, 2 and 1, all at 12:00, newest first.
        Long step = span / (24 * 60 * 60 * 1000);// 相隔天数

        List<Date> dateList = new ArrayList<Date>();
        dateList.add(end);
        for (int i = 1; i <= step; i++) {
            // Each entry is exactly 86,400,000 ms before the previous one, a fixed span rather
            // than a calendar-day step.
            dateList.add(new Date(dateList.get(i - 1).getTime() - (24 * 60 * 60 * 1000)));// 比上一天减一
        }
        return dateList;
    }

    /**
     * 计算两个日期之间相差的天数
     * @param startDate 较小的时间
     * @param endDate 较大的时间
     * @return 相差天数
     */
    public static int daysBetween(Date startDate, Date endDate)
    {
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        Calendar end = Calendar.getInstance();
        end.setTime(endDate);
        // 获取每年中从1月1日起经过的天数,如对于2005年3月6日来说,返回65
        int day1 = start.get(Calendar.DAY_OF_YEAR);
        int day2 = end.get(Calendar.DAY_OF_YEAR);

        // 获得起始年份
        int year1 = start.get(Calendar.YEAR);
        // 获得结束年份
        int year2 = end.get(Calendar.YEAR);
        int day = 0;
        // 如果起始年和结束年不在同一年
        if (year1 != year2) {
            int timeGap = 0;
            for (int i = year1; i < year2; i++) {
                // Gregorian leap rule: 2000 counts 366 days, 1900 counts 365.
                if ((i % 4 == 0 && i % 100 != 0) || i % 400 == 0) {
                    timeGap += 366; // 累加闰年天数
                } else {
                    timeGap += 365; // 累加非闰年天数
                }
            }
            // 两个日期相差天数
            day = timeGap + (day2 - day1);
        } else {
            // 日期在同一年
            System.out.println("判断day2 - day1 : " + (day2 - day1));
            // Within one year, an endDate earlier than startDate gives a negative count.
            day = day2 - day1;
        }
        return day;
    }

    /**
     * 返回当期日期为星期几
     * @param date
     * @return 星期几
     */
    public static int getWeekdayIndex(Date date){
        int[] weekdays = {0,1,2,3,4,5,6};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar numbers Sunday 1 through Saturday 7, so this yields 0 for Sunday up to 6 for
        // Saturday; the array then maps each index to itself.
        int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;//1.日  2.一  3.二  4.三  5.四  6.五  7.六
        weekday = weekday < 0 ? 0 : weekday;
        return weekdays[weekday];
    }

    /**
     * 判断日期是否在某日期区域内
     * @param target 目标日期
     * @param startTime 开始日期
     * @param endTime 结束日期
     * @return
     */
    public static boolean isDateInRange(String target,String startTime,String endTime){
        boolean isBetween = false;
        try {
            // All three strings must be in yyyy-MM-dd form; if any fails to parse, the exception
            // is only logged and the result stays false.
            Date targetDate = dateFormat.parse(target);
            Date startDate = dateFormat.parse(startTime);
            Date endDate = dateFormat.parse(endTime);
            isBetween = isBetween(startDate, endDate, targetDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isBetween;
    }

    /**
     * 判断目标日期是否在区间内
     * @param beginDate 开始日期
     * @param endDate 结束日期
     * @param current 目标日期
     * @return 是否在区间内
     */
    public static boolean isBetween(Date beginDate, Date endDate, Date current){
        // Both ends are inclusive: a target equal to begin or to end counts as inside.
        return current.getTime() >= beginDate.getTime() && current.getTime() <= endDate.getTime();
    }

    /**
     * 返回目标日期2天前的日期字符串
     * @param date 日期
     * @return 2天前的日期字符串
     */
    public static String getTwoDaysBefore(String date) {
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        Date parsedDate = null;
        try {
            parsedDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return date; // not a date: handed back, so the caller's own parse reports it
        }

        ca.setTime(parsedDate);
        // Calendar rolls an out-of-range day back into the previous month, so 2015-03-01 becomes
        // 2015-02-27.
        ca.set(Calendar.DATE, ca.get(Calendar.DATE) - 2);//日期减2天
        return dateFormat.format(ca.getTime());
    }

    public static String formatNow(String pattern) {
        // A null or blank pattern falls back to yyyy-MM-dd HH:mm. The chosen pattern stays on the
        // shared formatter until the next call replaces it.
        if (pattern == null || pattern.trim().equals("")) {
            formatter.applyPattern("yyyy-MM-dd HH:mm");
        } else {
            formatter.applyPattern(pattern);
        }
        return formatter.format(new Date());
    }

    public static String formatDate(Date date, String pattern) {
        // A new formatter is made per call, so this pattern affects nothing outside the call.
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
        // Formats the normalized date, which keeps only the fields the pattern prints.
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
        // Returns null on failure; the exception is only logged.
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
        // Formatting and then re-parsing drops every field the pattern does not print. With
        // yyyy-MM-dd, a time of 14:35 becomes midnight of that day in the default time zone.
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
        // A failed parse gives 0, which callers cannot tell apart from the epoch itself.
        return d == null ? 0 : toMillis(d);
    }

    public static long toMillis(Date date) {
        return date.getTime();
    }
}
