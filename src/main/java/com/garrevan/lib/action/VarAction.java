/*
 * Resolves the action's value and stores it as a global variable under the action's name. When
 * both timeType and timeFormat are set, calcTime first parses the resolved value as a date, shifts
 * it by step units and reformats it with dispFormat.
 */
package com.garrevan.lib.action;

import android.annotation.SuppressLint;
import android.content.Context;

import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 全局变量操作
 *
 */
public class VarAction extends BaseAction {
	
	private String timeType;
	private String timeFormat;
	private String dispFormat;
	
	private String decimal = "0";
	
	private String round = "down";
	
	/**
	 * Parsed with Integer.valueOf on each use, so a non-numeric step makes calcTime return an
	 * empty string.
	 */
	private String step = "0";

	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		String result = super.value;
		if (timeFormat == null || timeType == null) {
			result = getRealValue(container, result, decimal , round, args);
		} else {
			// The fallback is written into the field, so later calls keep it.
			if (dispFormat == null) {
				dispFormat = timeFormat;
			}
			result = calcTime(timeType, timeFormat, dispFormat, getRealValue(container, result, decimal , round, args));
		}
		Global.instance().addVar(super.name, result);
		return true;
	}

	@SuppressLint("SimpleDateFormat") 
	private String calcTime(String type, String format, String dispFormat, String time) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		SimpleDateFormat dispSdf = new SimpleDateFormat(dispFormat);
		//现在仅支持 day:天 week:周 month:月 year:年 timeMillis:毫秒数（相对于1970年1月1号）方面的操作
		try {
			if ("day".equals(type)) {
				calendar.setTime(sdf.parse(time));
				// Setting a value past its range relies on the lenient Calendar rolling over; for
				// example, day 31 plus a step of 1 becomes the 1st of the next month.
				calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + Integer.valueOf(step));
			} else if ("week".equals(type)) {
				calendar.setTime(sdf.parse(time));
				// 需要先记录下time的信息
				int oldYear = Integer.valueOf(time.substring(format.indexOf("yyyy"), format.indexOf("yyyy") + 4));
				int oldWeek = calendar.get(Calendar.WEEK_OF_YEAR);
				// 做加法
				long tmpTime = calendar.getTimeInMillis() + Integer.valueOf(step) * 7L * 24 * 3600 * 1000;
				calendar.setTimeInMillis(tmpTime);
				int newYear = calendar.get(Calendar.YEAR);
				int newWeek = calendar.get(Calendar.WEEK_OF_YEAR);
				// WEEK_OF_YEAR can disagree with YEAR around New Year. Stepping forward from week
				// 52 of 2024 to a late-December date reported as week 1 still has YEAR 2024, so
				// newYear becomes 2025.
				if (Integer.valueOf(step) > 0) {
					if (newWeek < oldWeek && newYear <= oldYear) {
						newYear = newYear + 1;
					}
				} else {
					// For a zero or negative step, a larger week number means the shift crossed
					// back over New Year, so the year drops by one; otherwise the year is raised
					// to at least oldYear.
					if (newWeek > oldWeek) {
						newYear = newYear >= oldYear ? newYear - 1 : newYear;
					} else {
						newYear = newYear < oldYear ? oldYear : newYear;
					}
				}
				// The week result is built by plain text replacement rather than by
				// SimpleDateFormat.
				String tmp = dispFormat;
				tmp = tmp.replace("yyyy", String.valueOf(newYear));
				// 这里需要考虑周数小于10的情况，比如第2周，显示成02
				if (tmp.contains("ww")) {
					tmp = tmp.replace("ww", newWeek < 10 ? "0" + newWeek : "" + newWeek);
				} else {
					tmp = tmp.replace("w", String.valueOf(newWeek));
				}
				
				return tmp;
			} else if ("month".equals(type)) {
				calendar.setTime(sdf.parse(time));
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + Integer.valueOf(step));
			} else if ("year".equals(type)) {
				calendar.setTime(sdf.parse(time));
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + Integer.valueOf(step));
			} else if ("timeMillis".equals(type)) {
				// Ignores time and step and returns the current time.
				return String.valueOf(calendar.getTimeInMillis());
			}

			return dispSdf.format(calendar.getTime());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			Log.e("VarAction", "timeFormat=" + format + " dispFormat=" + dispFormat);
			e.printStackTrace();
		}
		// Reached only after a caught exception.
		return "";
	}

}
