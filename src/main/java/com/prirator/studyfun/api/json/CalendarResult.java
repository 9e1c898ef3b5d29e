/*
 * Holds the class days of one month. year and months arrive as strings, while days is an int
 * array.
 */
package com.prirator.studyfun.api.json;

/**
 * 某年某月有课的日期
 */
public class CalendarResult {
	private String year;
	private String months;
	private int[] days;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonths() {
		return months;
	}

	public void setMonths(String months) {
		this.months = months;
	}

	/**
	 * Returns the array itself, so a caller that changes it changes this object.
	 */
	public int[] getDays() {
		return days;
	}

	public void setDays(int[] days) {
		this.days = days;
	}

}
