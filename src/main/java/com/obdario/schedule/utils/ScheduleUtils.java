package com.obdario.schedule.utils;

import com.obdario.utils.LunarCalendar;

import java.util.Calendar;

/**
 * Date keys (yyyyMMdd), their display forms, and the names of schedule types and slots.
 */
public class ScheduleUtils {
	/** Schedule types 1..4; the last entry stands for every other type. */
	public static final String[] typeNames = { "婚宴", "寿宴", "宝宝宴", "庆典", "其他" };
	private static final String[] mealNames = { "上午", "午宴", "下午", "晚宴", "晚上" };
	private static final String[] weekNames = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** The date key yyyyMMdd of a one-based month. */
	public static String formatDate(int year, int month, int day) {
		return String.format("%04d%02d%02d", year, month, day);
	}

	/** yyyyMMdd as "2024年5月22日". */
	public static String formatDate(int date) {
		return date / 10000 + "年" + formatMonthDay(date);
	}

	/** yyyyMMdd as "5月22日". */
	public static String formatMonthDay(int date) {
		return date / 100 % 100 + "月" + date % 100 + "日";
	}

	public static String getWeekName(int date) {
		return weekNames[toCalendar(date).get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** A day as a screen title: "5月22日 星期三". */
	public static String getDateName(int date) {
		return formatMonthDay(date) + " " + getWeekName(date);
	}

	public static String formatLunarDate(int date) {
		LunarCalendar lunar = new LunarCalendar(toCalendar(date));
		return lunar.getLunarMonth() + "月" + lunar.getLunarDay();
	}

	public static String getToday() {
		return format(Calendar.getInstance());
	}

	public static String getTomorrow(Calendar base) {
		return addDays(base, 1);
	}

	public static String getDayAfterTomorrow(Calendar base) {
		return addDays(base, 2);
	}

	/** "" for a date in the current year, else "yyyy年". */
	public static String getYearLabel(int currentYear, int date) {
		return date / 10000 == currentYear ? "" : date / 10000 + "年";
	}

	public static int getNextMonth(int year, int month) {
		return month == 12 ? 1 : month + 1;
	}

	public static int getNextMonthYear(int year, int month) {
		return month == 12 ? year + 1 : year;
	}

	public static int getPreviousMonth(int year, int month) {
		return month == 1 ? 12 : month - 1;
	}

	public static int getPreviousMonthYear(int year, int month) {
		return month == 1 ? year - 1 : year;
	}

	/** Slot flags such as "01010" as " 午宴 晚宴", or "全天" when all five are set. */
	public static String formatEatingTime(String flags) {
		if ("11111".equals(flags)) {
			return "全天";
		}
		String names = "";
		for (int i = 0; i < mealNames.length && i < flags.length(); i++) {
			if (flags.charAt(i) == '1') {
				names = names + (i == 0 ? "" : " ") + mealNames[i];
			}
		}
		return names;
	}

	private static Calendar toCalendar(int date) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(date / 10000, date / 100 % 100 - 1, date % 100);
		return c;
	}

	private static String format(Calendar c) {
		return formatDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	private static String addDays(Calendar base, int days) {
		Calendar c = (Calendar) base.clone();
		c.add(Calendar.DAY_OF_MONTH, days);
		return format(c);
	}
}
