package com.obdario.utils;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * A Gregorian day with its week day and its Chinese lunar year, month and day.
 */
public class LunarCalendar {
	/** Gregorian month lengths; February is 28, see getFebruaryDays. */
	public static final int[] monthDays = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	private static final String[] lunarMonths = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] tens = { "初", "十", "廿", "三" };
	private static final String[] units = { "十", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private static final String stems = "甲乙丙丁戊己庚辛壬癸";
	private static final String branches = "子丑寅卯辰巳午未申酉戌亥";

	private final Calendar calendar;
	private final ChineseCalendar lunar;

	public LunarCalendar(Calendar calendar) {
		this.calendar = calendar;
		lunar = new ChineseCalendar(calendar.getTime());
	}

	public static int getFebruaryDays(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
	}

	/** Calendar.DAY_OF_WEEK: 1 is Sunday. */
	public int getWeekDay() {
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/** "初一" to "三十". */
	public String getLunarDay() {
		int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		if (day == 10) {
			return "初十";
		}
		if (day == 20) {
			return "二十";
		}
		if (day == 30) {
			return "三十";
		}
		return tens[day / 10] + units[day % 10];
	}

	/** "正" to "腊", with "闰" before a leap month. */
	public String getLunarMonth() {
		String month = lunarMonths[lunar.get(ChineseCalendar.MONTH)];
		return lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" + month : month;
	}

	/** The year's name in the sixty-year cycle, e.g. "甲辰". */
	public String getLunarYear() {
		int year = lunar.get(ChineseCalendar.YEAR) - 1;
		return "" + stems.charAt(year % 10) + branches.charAt(year % 12);
	}
}
