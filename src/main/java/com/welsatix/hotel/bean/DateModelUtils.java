/*
 * Builds the date columns of the room-status table and helps place early-morning check-ins.
 * getDateInfoList and getDateInfoListFind both hand a Calendar to buildList, which steps it
 * forward one day at a time for DAYS entries. isInTime compares clock times as minutes since
 * midnight, and getDate moves a yyyy-MM-dd date back by one day.
 */
package com.welsatix.hotel.bean;

import com.welsatix.hotel.table.DateInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 房态表的日期：从某天起 30 天的列，以及凌晨入住时段的归属日期
 */
public class DateModelUtils {

    /** 房态表显示的天数 */
    public static final int DAYS = 30;

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because that field runs from 1 for Sunday to 7
     * for Saturday.
     */
    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * 从今天起 30 天
     */
    public static List<DateInfo> getDateInfoList() {
        return buildList(Calendar.getInstance());
    }

    /**
     * 从指定日期（yyyy-MM-dd）起 30 天；日期无法解析时从今天起
     */
    public static List<DateInfo> getDateInfoListFind(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            // A null date makes parse throw NullPointerException, which is caught just like a bad
            // format, leaving the calendar at the current moment.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        } catch (ParseException | NullPointerException e) {
            // 从今天起
        }
        return buildList(calendar);
    }

    private static List<DateInfo> buildList(Calendar calendar) {
        SimpleDateFormat day = new SimpleDateFormat("MM-dd", Locale.CHINA);
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        List<DateInfo> list = new ArrayList<>();
        // The calendar passed in is advanced in place, so after the loop it stands DAYS days past
        // the start.
        for (int i = 0; i < DAYS; i++) {
            DateInfo info = new DateInfo();
            info.setDate(day.format(calendar.getTime()));
            info.setWeek(WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
            info.setYear(full.format(calendar.getTime()));
            list.add(info);
            // Adding to DAY_OF_MONTH rolls the month and year over: starting on the 30th of a
            // 31-day month gives the 30th, the 31st and then the 1st of the next month.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /**
     * 时刻 time（"H:m"）是否在时段 range（"HH:mm-HH:mm"）内，含起点不含终点
     */
    public static boolean isInTime(String range, String time) {
        String[] bounds = range.split("-");
        int start = minutes(bounds[0]);
        int end = minutes(bounds[1]);
        int now = minutes(time);
        // Example: 08:00-20:00 gives start 480 and end 1200, so 7:59 (479) is outside and 8:00 is
        // inside. When a range crosses midnight, as 22:00-06:00 (1320, 360) does, start is greater
        // than end, so 23:30 and 5:59 count and 6:00 does not.
        if (start <= end) {
            return now >= start && now < end;
        }
        // 跨越零点的时段
        return now >= start || now < end;
    }

    private static int minutes(String hourMinute) {
        // Text without a colon throws ArrayIndexOutOfBoundsException and a non-number throws
        // NumberFormatException; neither is caught. A range without "-" fails the same way on
        // bounds[1].
        String[] parts = hourMinute.trim().split(":");
        return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
    }

    /**
     * 凌晨时段入住算作前一天的房晚：返回 date（yyyy-MM-dd）的前一天
     */
    public static String getDate(String date) throws ParseException {
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Unlike getDateInfoListFind, this method does not swallow a date it cannot parse: the
        // ParseException reaches the caller.
        Date parsed = full.parse(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        // Going back from the 1st of a month gives the last day of the month before.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return full.format(calendar.getTime());
    }
}
