/*
 * Plain data holder for one date column of the room-status table; all three strings start null and
 * change only through the setters.
 */
package com.welsatix.hotel.table;

/**
 * 房态表的一列：日期（MM-dd）、星期、完整日期（yyyy-MM-dd，作键用）
 */
public class DateInfo {
    private String date;
    private String week;
    private String year;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
