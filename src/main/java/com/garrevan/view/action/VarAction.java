/*
 * Computes a variable and stores it in the global variable set under the action name, tagged with
 * the device id and with whether the container is outside page mode. Plain values are evaluated
 * with the configured decimals and rounding. When timeFormat and timeType are both set, the
 * evaluated value is parsed as a time and shifted by step days, weeks, months or years, or
 * replaced by the current time in milliseconds.
 */
package com.garrevan.view.action;

import android.annotation.SuppressLint;
import android.content.Context;

import com.garrevan.base.util.Log;
import com.garrevan.view.core.ResourceResolver;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.util.ViewGlobal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 变量赋值
 */
public class VarAction extends BaseAction {
	
	private String decimal = "0";
	private String round = "down";
	/**
	 * 步长
	 */
	private String step = "0";
	/**
	 * 时间变量时使用的格式化字符串
	 */
	private String timeFormat;
	/**
	 * 值显示时的格式化字符串
	 */
	private String dispFormat;
	/**
	 * 时间类型（day,week,month,year,timeMillis)
	 */
	private String timeType;
	
	@Override
	public boolean perform(XmlContainer container, Context context, Object... params) {
		String resultValue = value;
		if (timeFormat != null && timeType != null) {
			// The default is written back to the field, so it persists for later calls.
			if (dispFormat == null ) {
				dispFormat = timeFormat;
			}
			String format = dispFormat;
			String tf = timeFormat;
			// Formats beginning with @ are resolved as device resources for the container's
			// device.
			if (dispFormat.startsWith("@")) {
				format = ResourceResolver.resolve(container.getDevice(), dispFormat);
			}
			if (timeFormat.startsWith("@")) {
				tf = ResourceResolver.resolve(container.getDevice(), timeFormat);
			}
			resultValue = calcTime(timeType, tf, format, getRealValue(container, value, decimal, round, params));
		} else {
			resultValue = getRealValue(container, value, decimal, round, params);
		}
		//UI界面，加入全局变量集合，用于后续展现。
		//为了页面模式和非页面模式兼容，特此传参
		if (container != null)
			ViewGlobal.instance().addVar(name, resultValue, container.getDevice().getId(), !container.isPageMode());
		return true;
	}
	
	/**
	 * 时间切割和变化
	 */
	@SuppressLint("SimpleDateFormat")
	private String calcTime(String type, String parseFormat, String dispFormat, String value) {
		Calendar calendar=Calendar.getInstance();
		SimpleDateFormat format1 = new SimpleDateFormat(parseFormat);
		SimpleDateFormat format2 = new SimpleDateFormat(dispFormat);
		try {
			if ("day".equals(type)) {
				calendar.setTime(format1.parse(value));
				// Calendar is lenient by default, so a day past the month's end rolls into the
				// next month.
				calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + Integer.valueOf(step));
			} else if ("week".equals(type)) {
				calendar.setTime(format1.parse(value));
				// The year is cut from the value at the position of yyyy in parseFormat, so the
				// value must line up with the pattern character for character.
				int curYear = Integer.valueOf(value.substring(parseFormat.indexOf("yyyy"), parseFormat.indexOf("yyyy")+4));
				int curWeek = calendar.get(Calendar.WEEK_OF_YEAR);
				long curDateMillis = calendar.getTimeInMillis();
				// step weeks in milliseconds; the final 1000L makes the product a long.
				long newDateMillis = curDateMillis + (Integer.valueOf(step) * 7 * 24 * 3600 * 1000L);
				calendar.setTimeInMillis(newDateMillis);
				int i = calendar.get(Calendar.YEAR);
				int w = calendar.get(Calendar.WEEK_OF_YEAR);
				int year = i;
				// Week numbers near the year boundary can belong to the next or previous year, so
				// the label year is corrected by comparing the new week with the old. When moving
				// forward, a smaller week in a year no later than the original means the next
				// year.
				if (Integer.valueOf(step) > 0) {
					if (w < curWeek && i <= curYear) {
						i = i + 1;
						year = i;
					}
				} else {
					// When moving back or standing still, a larger week drops the year by one
					// unless the calendar year is already below the original. A week that did not
					// grow never shows an earlier year than the original.
					if (w > curWeek) {
						if (i >= curYear) {
							i = i - 1;
							year = i;
						}
					} else {
						if (i < curYear) {
							year = curYear;
						}
					}
				}
				// The week result is built by text replacement, not through format2.
				String time = dispFormat.replace("yyyy", String.valueOf(year));
				if (time.contains("ww")) {
					// ww pads to two digits, so week 9 gives 09; a single w is not padded.
					time = time.replace("ww", w < 10 ? ("0" + w) : ("" + w));
				} else {
					time = time.replace("w", String.valueOf(w));
				}
				if(time.contains("'")){
					try {
						// Strips the quote marks that SimpleDateFormat uses for literal text.
						time = time.replace("'", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return time;
			} else if ("month".equals(type)) {
				calendar.setTime(format1.parse(value));
				calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + Integer.valueOf(step));
			} else if ("year".equals(type)) {
				calendar.setTime(format1.parse(value));
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + Integer.valueOf(step));
			}else if("timeMillis".equals(type)){
				//当前时间的毫秒数
				return String.valueOf(calendar.getTimeInMillis());
			}
			return format2.format(calendar.getTime());
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}catch (ParseException e) {
			Log.e("VarAction", "timeFormat=" + parseFormat + " dispFormat=" + dispFormat);
			e.printStackTrace();
		}
		return "";
	}
	
}
